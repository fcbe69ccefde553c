/*
 * Keeps a local SQLite database of emoji names grouped into categories. It mirrors that database
 * in memory as three index-aligned arrays: category slugs, category names, and per-category emoji
 * lists, each ordered by its sequ column. The database opens lazily on first use. If its tables
 * are missing, load rebuilds them from the bundled init script through updateDatabase. Methods
 * that change rows then call reload, which drops the in-memory arrays so that load reads them
 * again.
 */
package com.ixtanex.hz.selfportrait.material;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.ixtanex.hz.selfportrait.AppConfig;
import com.ixtanex.hz.selfportrait.R;
import com.ixtanex.hz.selfportrait.util.Util;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;

public class MaterialDataSource {

    public static final String MATERIALDATASET_DECORATE = "herCamera-resource-material-decorate-center";
    public static final String MATERIALDATASET_WRITING = "herCamera-resource-material-writing-center";
    public static final String MATERIALDATASET_FILTER = "herCamera-resource-material-filter-center";
    public static final String MATERIALDATASET_FRAME = "herCamera-resource-material-frame-center";

    public static final String MATERIALDATASET_KATONG = "herCamera-resource-stick-katong";
    public static final String MATERIALDATASET_DRAW = "herCamera-resource-stick-draw";
    public static final String MATERIALDATASET_MAGAZINE = "herCamera-resource-stick-magazine";
    public static final String MATERIALDATASET_WEATHER = "herCamera-resource-stick-weather";
    public static final String MATERIALDATASET_TRAVEL = "herCamera-resource-stick-travel";
    public static final String MATERIALDATASET_FASHION = "herCamera-resource-stick-fashion";

    /**
     * Holds the six stick slugs above in this order, which differs from the order of their
     * declarations.
     */
    public static final String[] STICK_CATE = new String[]{
            MATERIALDATASET_WEATHER,
            MATERIALDATASET_FASHION,
            MATERIALDATASET_TRAVEL,
            MATERIALDATASET_KATONG,
            MATERIALDATASET_MAGAZINE,
            MATERIALDATASET_DRAW
    };

    private static final String EMOJI_TABLE_NAME = "emojis";
    private static final String EMOJI_COLUMN_NAME = "name";
    private static final String EMOJI_COLUMN_SEQU = "sequ";
    private static final String EMOJI_COLUMN_CATE_SLUG = "cate_slug";

    private static final String CATE_TABLE_NAME = "category";
    private static final String CATE_COLUMN_SLUG = "slug";
    private static final String CATE_COLUMN_NAME = "name";
    private static final String CATE_COLUMN_NAME_CH = "name_zh";
    private static final String CATE_COLUMN_SEQU = "sequ";

    /**
     * The database file sits inside the resource folder, which initialize creates first so that
     * openOrCreateDatabase has a parent directory.
     */
    private static final String DB_PATH = AppConfig.RES_PATH + "/res1.db";

    private Context mContext = null;
    private SQLiteDatabase mDb = null;
    /**
     * mEmojisList[i] holds the emoji names of the category at mCateSlugList[i], so the three
     * arrays share one index. A null mEmojisList marks the cache as stale, and an entry stays null
     * for a category with no emojis.
     */
    private String mEmojisList[][] = null;
    private String mCateSlugList[] = null;
    private String mCateNameList[] = null;

    public MaterialDataSource() {
        mContext = AppConfig.getInstance().appContext;
    }

    /**
     * Opens the database once and does nothing while mDb is set. Existence is checked before
     * opening because openOrCreateDatabase creates an empty file. Only a file that already existed
     * is loaded here; a new one waits for the first load, which finds no tables and runs the init
     * script.
     */
    public void initialize() {
        if (mDb == null) {
            new File(AppConfig.RES_PATH).mkdirs();
            File db = new File(DB_PATH);
            boolean bDBInit = db.exists();
            mDb = SQLiteDatabase.openOrCreateDatabase(db, null);
            if (bDBInit) {
                load();
            }
        }
    }
    
    /**
     * Clears mDb so that a later call reopens the database through initialize; the in-memory
     * arrays are kept.
     */
    public void uninitialize() {
        if (mDb != null) {
            mDb.close();
            mDb = null;
        }
    }

    public void updateDatabase() {

        // The whole raw resource is read into one string. A read error is only printed, and
        // whatever was read before it is still executed.
        InputStream is = mContext.getResources().openRawResource(R.raw.init);
        InputStreamReader reader = new InputStreamReader(is);
        int len;
        char[] buffer = new char[512];
        StringBuilder sb = new StringBuilder();
        try {
            while ((len = reader.read(buffer)) > 0) {
                sb.append(buffer, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Util.closeSilently(reader);
        Util.closeSilently(is);

        // Statements are split at every semicolon and run one at a time. Any statement that throws
        // SQLException is skipped so that the rest still run.
        String[] sqls = sb.toString().split(";");
        for (String sql : sqls) {
            try {
                // The database may have been closed by uninitialize, so it is reopened before each
                // statement.
                if (mDb == null) {
                    initialize();
                }
                if (mDb == null) {
                    return;
                }
                mDb.execSQL(sql.trim());
            } catch (SQLException e) {
                // statements that fail are skipped
            }

        }
        // Raises every emoji's sequ by one after the script runs; for example, rows at 0, 1 and 2
        // become 1, 2 and 3.
        String sql = "UPDATE " + EMOJI_TABLE_NAME + " SET " + EMOJI_COLUMN_SEQU + "="
                + EMOJI_COLUMN_SEQU + "+1";
        mDb.execSQL(sql);

        reload();
    }

    /**
     * Inserts the names as one contiguous run starting at position within the category. Rows of
     * that category at or after position first move up by the batch size to open a gap. With
     * position 2 and three names, existing sequ 2 and 3 become 5 and 6, and the new names take 2,
     * 3 and 4. Rows of other categories keep their sequ.
     */
    public void addEmoji(String[] emojis, int position, String categerySlug) {
        initialize();
        String sql = "UPDATE " + EMOJI_TABLE_NAME + " SET " + EMOJI_COLUMN_SEQU + "="
                + EMOJI_COLUMN_SEQU + "+" + emojis.length + " WHERE " + EMOJI_COLUMN_SEQU + ">="
                + position + " AND " + EMOJI_COLUMN_CATE_SLUG + "=?";
        mDb.execSQL(sql, new Object[] { categerySlug });

        for (int i = 0; i < emojis.length; i++) {
            ContentValues values = new ContentValues();
            values.put(EMOJI_COLUMN_NAME, emojis[i]);
            values.put(EMOJI_COLUMN_SEQU, position + i);
            values.put(EMOJI_COLUMN_CATE_SLUG, categerySlug);
            mDb.insert(EMOJI_TABLE_NAME, null, values);
        }

        reload();
    }

    /**
     * Wraps the single name so that it takes the same shift-and-insert path as a batch.
     */
    public void addEmoji(String emoji, int position, String categorySlug) {
        String[] emojis = new String[] {
            emoji
        };
        addEmoji(emojis, position, categorySlug);
    }

    /**
     * Matches by name only, so the emoji is removed from every category holding it. The remaining
     * rows keep their sequ, which leaves a gap.
     */
    public void deleteEmoji(String emoji) {
        initialize();
        String sql = "DELETE FROM " + EMOJI_TABLE_NAME + " WHERE " + EMOJI_COLUMN_NAME + "=?";
        mDb.execSQL(sql, new Object[] { emoji });

        reload();
    }

    /**
     * These getters return the cached arrays themselves, so the same array object comes back until
     * the next reload.
     */
    public String[] getCategoryList() {
        load();
        return mCateNameList;
    }

    public String[] getCategorySlugList() {
        load();
        return mCateSlugList;
    }

    public String[][] getEmojiList() {
        load();
        return mEmojisList;
    }

    /**
     * Unlike the getters above, this reloads from the database first. It returns null when the
     * slug is unknown, and also when the category exists but has no emojis, because that entry is
     * never filled.
     */
    public String[] getEmojiList(String cateSlug) {
        reload();
        int pos = -1;
        for (int i = 0; i < mCateSlugList.length; ++i) {
            if (mCateSlugList[i].equals(cateSlug)) {
                pos = i;
                break;
            }
        }
        if (pos < 0) {
            return null;
        } else {
            return mEmojisList[pos];
        }
    }

    /**
     * Adds a category row with sequ 0 only when the slug is not yet cached. insert returns the new
     * row id, or -1 on failure, so the cache is reloaded only after a real insert. An existing
     * slug keeps its stored name even if cateName differs.
     */
    public void ensureCategory(String cateSlug, String cateName) {
        load();

        int cateIndex = -1;
        for (int i = 0; i < mCateSlugList.length; i++) {
            if (mCateSlugList[i].equals(cateSlug)) {
                cateIndex = i;
                break;
            }
        }

        if (cateIndex < 0) {
            ContentValues v = new ContentValues();
            v.put(CATE_COLUMN_NAME, cateName);
            v.put(CATE_COLUMN_SLUG, cateSlug);
            v.put(CATE_COLUMN_SEQU, 0);
            if (mDb.insert(CATE_TABLE_NAME, null, v) > 0) {
                reload();
            }
        }
    }

    public void reload() {
        mEmojisList = null;
        load();
    }

    /**
     * Fills the cache only while mEmojisList is null, so repeated calls cost nothing until reload
     * clears it.
     */
    private void load() {
        if (mEmojisList == null) {
            initialize();

            int count = 0;
            Cursor cursor;
            try {
                cursor = mDb.query(CATE_TABLE_NAME, null, null, null, null, null,
                    CATE_COLUMN_SEQU);
            } catch (SQLiteException e) {
                // tables missing: build them from the bundled script
                updateDatabase();
                // updateDatabase ends in reload, which calls load again and fills the arrays, so
                // this call has nothing left to do.
                return;
            }
            count = cursor.getCount();
            if (count >= 1) {

                // The slug and name arrays are sized from the row count and filled in sequ order,
                // so index i means the same category in all three arrays.
                mCateSlugList = new String[count];
                mCateNameList = new String[count];
                mEmojisList = new String[count][];

                int i = 0;
                int colCateSlug = cursor.getColumnIndex(CATE_COLUMN_SLUG);
                int colCateName = cursor.getColumnIndex(CATE_COLUMN_NAME);
                while (cursor.moveToNext()) {
                    mCateSlugList[i] = cursor.getString(colCateSlug);
                    mCateNameList[i] = cursor.getString(colCateName);
                    i++;
                }
                cursor.close();
                // One query per category collects its emoji names ordered by sequ. A category with
                // no rows leaves its entry null.
                for (i = 0; i < mCateSlugList.length; ++i) {
                    cursor = mDb.query(EMOJI_TABLE_NAME, null, "cate_slug=?",
                            new String[] { mCateSlugList[i] }, null, null, "sequ");
                    count = cursor.getCount();
                    if (count >= 1) {
                        mEmojisList[i] = new String[count];
                        int col = cursor.getColumnIndex(EMOJI_COLUMN_NAME);
                        int j = 0;
                        while (cursor.moveToNext()) {
                            mEmojisList[i][j] = cursor.getString(col);
                            j++;
                        }
                        cursor.close();
                    } else {
                        cursor.close();
                    }
                }
            } else {
                // mEmojisList stays null in this branch, so each later load queries the database
                // again until a category exists.
                cursor.close();
                // no categories yet: the lists are empty, not missing
                mCateSlugList = new String[0];
                mCateNameList = new String[0];
            }
        }
    }
}
