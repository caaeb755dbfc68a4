/*
 * Static helpers that list subdirectories in the APK assets and report the app locale, version
 * name, device model and OS version as strings.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class AppUtil {
    /**
     * 指定ディレクトリ内のディレクトリ一覧を取得します。
     *
     * @param path ディレクトリ指定文字列を指定します。
     * @return ディレクトリ一覧文字列配列が返ります。
     */
    public static String[] GetDirectoryList(String path) {
        // AssetManagerを取得
        AssetManager assetManager = Cocos2dxHelper.getAssetManager();
        // AssetsフォルダからpathのFile取得
        String[] files = null;
        try{
            files = assetManager.list(path);
        } catch( Exception e ) {}

        ArrayList<String> fileList = new ArrayList<String>();
        // Each entry is sorted by trying to open it: AssetManager.open succeeds for files and
        // throws IOException for directories, so only entries that cannot be opened are kept.
        for(String file : files) {
            // 以下の名前は直接除外
            if(file.equals("images")) {
                continue;
            }
            if(file.equals("kioskmode")) {
                continue;
            }
            if(file.equals("sounds")) {
                continue;
            }
            if(file.equals("webkit")) {
                continue;
            }

            try{
                // これでOpenできるものはファイルと判断
                InputStream is = assetManager.open(path.isEmpty() ? file : path + "/" + file);
                is.close();
            } catch (IOException e) {
                // Openできないということはフォルダとみなす
                fileList.add(file);
            }
        }
        return fileList.toArray(new String[0]);
    }

    public static String GetDeviceLocale() {
        LocaleListCompat appLocales;
        appLocales = AppCompatDelegate.getApplicationLocales();
        // A locale set for the app through AppCompatDelegate takes priority; the system default is
        // used only when none is set.
        Locale locale = (!appLocales.isEmpty()) ? appLocales.get(0) : Locale.getDefault();
        // Produces language_country, for example "ja_JP"; a locale without a country gives a
        // trailing underscore, as in "ja_".
        return locale.getLanguage() + "_" + locale.getCountry();
    }

    public static String GetVersionName() {
        String versionName = "";

        // The context is cast to Activity to reach the package manager and the package name.
        Activity activity = (Activity)(Cocos2dxActivity.getContext());

        try {
            PackageInfo packageInfo =
                    activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            versionName = "";
        }

        return versionName;
    }

    public static String GetDeviceName() {
        return Build.MODEL;
    }

    public static String GetDeviceOSVersion() {
        return Build.VERSION.RELEASE;
    }
}
