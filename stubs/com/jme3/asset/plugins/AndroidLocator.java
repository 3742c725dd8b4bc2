// Stand-in for jME's AndroidLocator (jme3-android, not served): finds assets in the app's APK
// assets/ folder through Android's AssetManager.
package com.jme3.asset.plugins;

import com.jme3.asset.AssetInfo;
import com.jme3.asset.AssetKey;
import com.jme3.asset.AssetLoadException;
import com.jme3.asset.AssetLocator;
import com.jme3.asset.AssetManager;
import com.jme3.system.android.JmeAndroidSystem;

import java.io.IOException;
import java.io.InputStream;

public class AndroidLocator implements AssetLocator {
    private String rootPath = "";

    @Override
    public void setRootPath(String rootPath) {
        this.rootPath = rootPath == null ? "" : rootPath;
    }

    @Override
    public AssetInfo locate(AssetManager manager, AssetKey key) {
        final android.content.res.AssetManager assets = JmeAndroidSystem.getAssets();
        if (assets == null) {
            return null;
        }
        String path = rootPath + key.getName();
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        path = path.replace("//", "/");
        try {
            InputStream in = assets.open(path);
            in.close();
        } catch (IOException e) {
            return null;
        }
        final String assetPath = path;
        return new AssetInfo(manager, key) {
            @Override
            public InputStream openStream() {
                try {
                    return assets.open(assetPath);
                } catch (IOException e) {
                    throw new AssetLoadException("Failed to open asset " + assetPath, e);
                }
            }
        };
    }
}
