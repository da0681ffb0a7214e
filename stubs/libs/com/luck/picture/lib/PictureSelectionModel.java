// Stand-in for PictureSelector v2 (com.luck.picture.lib), written for this project,
// with only the members the app calls.
package com.luck.picture.lib;

import android.app.Activity;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * There is no gallery screen. forResult picks, at once, the media files lying in the device's
 * Pictures, DCIM and Movies folders (subfolders included, in path order) that match the chosen
 * kind, up to maxSelectNum (1 in SINGLE mode; videos also up to maxVideoSelectNum when set).
 * path and realPath are the file's path. When compress(true) was asked, images are marked
 * compressed with compressPath = the same file (nothing is re-encoded). The result goes to
 * onResult on the main thread; if nothing (or fewer than minSelectNum) was found, onCancel is
 * called instead. Options that only shape the gallery screen are accepted and ignored, and so
 * is selectionMedia: earlier picks are not added to the result.
 */
public class PictureSelectionModel {
    private static final Set<String> IMAGE_EXTENSIONS = new HashSet<>(Arrays.asList(
            "jpg", "jpeg", "png", "gif", "webp", "bmp", "heic", "heif"));
    private static final Set<String> VIDEO_EXTENSIONS = new HashSet<>(Arrays.asList(
            "mp4", "3gp", "3gpp", "mkv", "webm", "avi", "mov", "m4v"));

    private final int mimeType;
    private int selectionMode = PictureConfig.MULTIPLE;
    private int maxSelectNum = 9;
    private int minSelectNum;
    private int maxVideoSelectNum;
    private boolean compress;

    PictureSelectionModel(Activity activity, int mimeType) {
        this.mimeType = mimeType;
    }

    public PictureSelectionModel loadImageEngine(ImageEngine engine) {
        return this;
    }

    public PictureSelectionModel selectionMode(int mode) {
        selectionMode = mode;
        return this;
    }

    public PictureSelectionModel isWeChatStyle(boolean weChatStyle) {
        return this;
    }

    public PictureSelectionModel isCamera(boolean camera) {
        return this;
    }

    public PictureSelectionModel maxSelectNum(int max) {
        maxSelectNum = max;
        return this;
    }

    public PictureSelectionModel minSelectNum(int min) {
        minSelectNum = min;
        return this;
    }

    public PictureSelectionModel selectionMedia(List<LocalMedia> selected) {
        return this;
    }

    public PictureSelectionModel videoMaxSecond(int seconds) {
        return this;
    }

    public PictureSelectionModel imageSpanCount(int count) {
        return this;
    }

    public PictureSelectionModel recordVideoSecond(int seconds) {
        return this;
    }

    public PictureSelectionModel previewVideo(boolean preview) {
        return this;
    }

    public PictureSelectionModel previewImage(boolean preview) {
        return this;
    }

    public PictureSelectionModel compress(boolean compress) {
        this.compress = compress;
        return this;
    }

    public PictureSelectionModel minimumCompressSize(int kb) {
        return this;
    }

    public PictureSelectionModel synOrAsy(boolean synchronous) {
        return this;
    }

    public PictureSelectionModel compressSavePath(String path) {
        return this;
    }

    public PictureSelectionModel isWithVideoImage(boolean withVideoImage) {
        return this;
    }

    public PictureSelectionModel isSingleDirectReturn(boolean directReturn) {
        return this;
    }

    public PictureSelectionModel minVideoSelectNum(int min) {
        return this;
    }

    public PictureSelectionModel maxVideoSelectNum(int max) {
        maxVideoSelectNum = max;
        return this;
    }

    public void forResult(final OnResultCallbackListener<LocalMedia> listener) {
        final List<LocalMedia> picked = pick();
        Runnable deliver = new Runnable() {
            @Override
            public void run() {
                if (picked.isEmpty() || picked.size() < minSelectNum) listener.onCancel();
                else listener.onResult(picked);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) deliver.run();
        else new Handler(Looper.getMainLooper()).post(deliver);
    }

    @SuppressWarnings("deprecation")
    private List<LocalMedia> pick() {
        List<File> files = new ArrayList<>();
        for (String dir : new String[]{Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_DCIM,
                Environment.DIRECTORY_MOVIES}) {
            collect(Environment.getExternalStoragePublicDirectory(dir), files);
        }
        int limit = selectionMode == PictureConfig.SINGLE ? 1 : maxSelectNum;
        List<LocalMedia> result = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        int videos = 0;
        for (File file : files) {
            if (result.size() >= limit) break;
            String path = file.getAbsolutePath();
            if (!seen.add(path)) continue;
            String name = file.getName();
            String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
            boolean image = IMAGE_EXTENSIONS.contains(ext);
            boolean video = VIDEO_EXTENSIONS.contains(ext);
            if (mimeType == PictureMimeType.ofImage() && !image) continue;
            if (mimeType == PictureMimeType.ofVideo() && !video) continue;
            if (!image && !video) continue;
            if (video && maxVideoSelectNum > 0 && videos >= maxVideoSelectNum) continue;
            if (video) videos++;
            LocalMedia media = new LocalMedia();
            media.setPath(path);
            media.setRealPath(path);
            if (compress && image) {
                media.setCompressed(true);
                media.setCompressPath(path);
            }
            result.add(media);
        }
        return result;
    }

    private static void collect(File dir, List<File> out) {
        File[] children = dir != null ? dir.listFiles() : null;
        if (children == null) return;
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) collect(child, out);
            else if (child.isFile()) out.add(child);
        }
    }
}
