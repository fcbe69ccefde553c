package com.belroto.utils.comm;

import android.content.Context;
import android.content.res.AssetManager;

import com.belroto.utils.comm.banner.IZXFB;
import com.belroto.utils.comm.feeds.IADProvider;
import com.belroto.utils.comm.icon.IADIcon;
import com.belroto.utils.comm.interstitial.IZXFInterstitialHelper;
import com.belroto.utils.comm.splash.IZXFSplash;
import com.belroto.utils.comm.utils.AdvExecutor;
import com.belroto.utils.comm.utils.DisplayUtils;
import com.belroto.utils.comm.utils.LogUtils;
import com.belroto.utils.comm.utils.VersionChecker;
import com.belroto.utils.comm.utils.crash.ErrorReporter;
import com.belroto.utils.comm.web.IZXFBrowser;

import dalvik.system.DexClassLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class PM implements IZXFADFactory {

    public final static String TAG = "ZXF_ADSDK_TAG";

    public static final String DEX_JAR_DIR = "dex_jar";

    public static final String DEX_SYS_BUILD_DIR = "dex_sys_build";

    public static final String DEX_UNZIP_DIR = "dex_unzip";

    private static PM instance;
    private File allJarDir;
    private static Context application;
    private String mediaId;
    private boolean reloaded;
    private IZXFADFactory factoryImp;
    private Class factoryClass;
    private Map<String, String> extraParam;

    private PM() {

    }

    public static PM getInstance() {

        if (instance == null) {
            synchronized (PM.class) {
                if (instance == null) {
                    instance = new PM();
                }
            }
        }

        return instance;
    }

    public synchronized boolean initSDK(Context context, String mediaId) {
        boolean result = false;
        if (context != null) {
            application = context.getApplicationContext();
            this.mediaId = mediaId;
            initFile(context);
            reloaded = false;
            result = loadPlugin(application);
        }
        return result;
    }


    public String getMediaId() {
        return mediaId;
    }

    public Map<String, String> getExtraParam() {
        return extraParam;
    }

    public void setExtraParam(Map<String, String> extraParam) {
        this.extraParam = extraParam;
    }

    private void initFile(Context context) {
        //dex jar dir.
        allJarDir = context.getDir(DEX_JAR_DIR, Context.MODE_PRIVATE);
        if (allJarDir.exists()) {
            allJarDir.mkdirs();
        }
    }


    private void checkVersion(Context context, File curFile) {
        String jarName = curFile.getName();
        VersionChecker versionChecker = new VersionChecker(context.getApplicationContext(), "1.1.1", jarName);
        AdvExecutor.getInstance().execute(versionChecker);


    }

    private boolean loadPlugin(Context context) {

        DisplayUtils.init(context);
        //Compare version
        File curFile = compareVersion();
        LogUtils.d(curFile + "----");
        if (curFile != null) {
            File jarFile = checkDexJarCompletion(curFile);
            LogUtils.d(jarFile + "=====");
            if (jarFile != null) {
                File optimizedDexOutputPath = new File(jarFile.getParentFile(), "unzip");
                optimizedDexOutputPath.mkdirs();

                File optimizeSystemBuild = new File(jarFile.getParentFile(), "system_unzip");
                optimizeSystemBuild.mkdirs();

                if (!hasDex(optimizedDexOutputPath)) {

                    try {
                        unZip(jarFile, optimizedDexOutputPath);
                    } catch (Exception e) {
                        deleteFile(curFile);
                        if (curFile.exists()) {
                            curFile.delete();
                        }
                        e.printStackTrace();
                        ErrorReporter.report(context, e, "Unzip failed from jar:1.1.1_" + curFile.getName());
                        return reloadPlugin(context);
                    }
                }
                List<DexClassLoader> dexClassLoaders = load(optimizedDexOutputPath, optimizeSystemBuild);
                if (dexClassLoaders.size() > 0) {
                    for (int i = 0; i < dexClassLoaders.size(); i++) {
                        DexClassLoader classLoader = dexClassLoaders.get(i);
                        try {
                            factoryClass = classLoader.loadClass("com.belroto.utils.plugin.ZXFADCore");
                            factoryImp = IZXFADFactory.class.cast(factoryClass.getDeclaredMethod("getInstance", new Class[]{Context.class}).invoke(null, context));
                            checkVersion(context, curFile);
                            return factoryImp != null;
                        } catch (Exception e) {
                            if (i == dexClassLoaders.size() - 1) {
                                deleteFile(curFile);
                                if (curFile.exists()) {
                                    curFile.delete();
                                }
                            }
                            e.printStackTrace();
                            ErrorReporter.report(context, e, "Load class failed:1.1.1_" + curFile.getName() + " dex size:" + dexClassLoaders.size());
                        }
                    }
                } else {
                    deleteFile(curFile);
                    if (curFile.exists()) {
                        curFile.delete();
                    }
                    return reloadPlugin(context);
                }
            }
        }
        return false;
    }

    /**
     * After a broken jar is deleted the plugin is loaded once more, from the next jar or the
     * bundled one; a second broken jar (the bundled one again) ends the load.
     */
    private boolean reloadPlugin(Context context) {
        if (reloaded) {
            return false;
        }
        reloaded = true;
        return loadPlugin(context);
    }

    private boolean hasDex(File pathDir) {
        boolean hasDex = false;
        File[] files = pathDir.listFiles();
        for (File file : files) {
            if (file.getAbsolutePath().endsWith(".dex")) {
                hasDex = true;
                break;
            }
        }
        return hasDex;
    }

    private List<DexClassLoader> load(File dexOutputDir, File nativeDir) {
        List<DexClassLoader> list = new ArrayList<>();
        if (dexOutputDir.isDirectory() && nativeDir.isDirectory()) {
            File[] files = dexOutputDir.listFiles();
            for (File file : files) {
                String path = file.getAbsolutePath();
                if (path.endsWith(".dex")) {
                    DexClassLoader classLoader = new DexClassLoader(path, nativeDir.getAbsolutePath(), null, getClass().getClassLoader());
                    list.add(classLoader);
                }
            }
        }
        return list;
    }

    public static void unZip(File zipFile, File targetDir) {
        try {
            int BUFFER = 2048;
            String strEntry;

            deleteFile(targetDir);
            ZipFile zf = new ZipFile(zipFile);
            String targetPath = targetDir.getCanonicalPath() + File.separator;
            for (Enumeration<? extends ZipEntry> entries = zf.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = entries.nextElement();
                strEntry = entry.getName();
                if (strEntry.equals("META-INF/CERT.RSA") || strEntry.equals("META-INF/CERT.SF") || strEntry.equals("META-INF/MANIFEST.MF")) {
                    continue;
                }
                if (!entry.isDirectory()) {
                    File entryFile = new File(targetDir, strEntry);
                    // skip entries that would be written outside the target directory
                    if (!entryFile.getCanonicalPath().startsWith(targetPath)) {
                        continue;
                    }
                    if (!entryFile.getParentFile().exists()) {
                        entryFile.getParentFile().mkdirs();
                    }
                    FileOutputStream fos = new FileOutputStream(entryFile);
                    BufferedOutputStream bos = new BufferedOutputStream(fos, BUFFER);
                    BufferedInputStream bis = new BufferedInputStream(zf.getInputStream(entry));
                    int b;
                    byte data[] = new byte[BUFFER];
                    while ((b = bis.read(data, 0, BUFFER)) != -1) {
                        bos.write(data, 0, b);
                    }
                    bis.close();
                    bos.close();
                }
            }
            zf.close();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static boolean deleteFile(File file) {
        if (file.isDirectory()) {
            String[] children = file.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteFile(new File(file, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return file.delete();
    }

    private File checkDexJarCompletion(File pathDir) {
        File latestJar = null;
        if (pathDir.isDirectory()) {
            File[] files = pathDir.listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    if (!file.isDirectory()) {
                        String path = file.getAbsolutePath();
                        if (path.endsWith(".jar")) {
                            latestJar = new File(path);
                            break;
                        }
                    }
                }
            }
        }
        return latestJar;
    }

    private File compareVersion() {
        String[] allJarNames = allJarDir.list();
        if (allJarNames != null && allJarNames.length > 0) {
            List<String> allJars = Arrays.asList(allJarNames);
            Collections.sort(allJars, new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    int result = 0;
                    String[] o1Temp = o1.split("_");
                    String[] o2Temp = o2.split("_");
                    if (o1Temp.length == 3 && o2Temp.length == 3) {
                        String version1 = o1Temp[0] + o1Temp[1];
                        String version2 = o2Temp[0] + o2Temp[1];
                        double v1 = Double.parseDouble(version1);
                        double v2 = Double.parseDouble(version2);
                        if (v1 < v2) {
                            result = 1;
                        } else if (v1 > v2) {
                            result = -1;
                        }
                    }
                    return result;
                }
            });
            String originLib = allJars.get(0);
            return new File(allJarDir, originLib);
        }
        return loadPluginFromAPK(allJarDir, application);
    }

    private File loadPluginFromAPK(File allDir, Context context) {
        allDir.mkdirs();

        try {
            AssetManager as = context.getAssets();
            String pluginPath = "zxf_sdk_plugin";
            String[] zxfssp = as.list(pluginPath);
            if (zxfssp != null && zxfssp.length > 0) {
                String jarName = zxfssp[0];
                String[] jarPieces = jarName.split("_");
                if (jarPieces.length == 3) {
                    String jarTime = jarPieces[2];
                    jarTime = jarTime.substring(0, jarTime.length() - 4);
                    File jarDir = new File(allDir, jarTime);
                    jarDir.mkdirs();

                    File jarFile = new File(jarDir, jarName);
                    jarFile.createNewFile();
                    InputStream is = context.getAssets().open(pluginPath + "/" + jarName);
                    FileOutputStream fos = new FileOutputStream(jarFile);
                    int byteCount;
                    byte[] buffer = new byte[1024];
                    while ((byteCount = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, byteCount);
                    }
                    is.close();
                    fos.flush();
                    fos.close();
                    return jarDir;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(context, e, "Load plugin from apk");
        }
        return null;
    }

    public Context getApplicationContext() {
        return application;
    }

    @Override
    public IZXFB getBannerView(Context context, Map<String, Object> param) {
        return factoryImp != null ? factoryImp.getBannerView(context, param) : null;
    }

    @Override
    public IADProvider getADModelProvider(Map<String, Object> param) {
        return factoryImp != null ? factoryImp.getADModelProvider(param) : null;
    }

    @Override
    public IZXFSplash getSplashHelper(Context context, Map<String, Object> param) {
        return factoryImp != null ? factoryImp.getSplashHelper(context, param) : null;
    }

    @Override
    public IZXFInterstitialHelper getInterstitialHelper(Context context, Map<String, Object> param) {
        return factoryImp != null ? factoryImp.getInterstitialHelper(context, param) : null;
    }

    @Override
    public IZXFBrowser getBrowserHelper(Context context) {
        return factoryImp != null ? factoryImp.getBrowserHelper(context) : null;
    }

    @Override
    public IADIcon getIconHelper(Context context, Map<String, Object> param) {
        return factoryImp != null ? factoryImp.getIconHelper(context, param) : null;
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
