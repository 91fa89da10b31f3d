/*
 * Carries the settings for one image load: source URI, image id, caching flags, placeholder and
 * error images, progress listener, compression args and local path translator. Class-wide defaults
 * for compression args and the path translator are set through static setters and used only when
 * an instance has none of its own. Equality and hashing follow the image id when it is set and
 * fall back to object identity otherwise, and clone gives the copy its own compressArgs.
 */
package com.netease.loginapi.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.animation.Animation;

import com.netease.loginapi.image.cache.disc.LocalPathTranslator;

public class TaskInput implements Cloneable {
    /**
     * LOCAL, REMOTE and RES are the values for picSrc; both field-setting constructors default
     * picSrc to REMOTE.
     */
    public static final int LOCAL = 1;
    public static final int REMOTE = 2;
    public static final int RES = 3;
    /**
     * Separates a raw image id from a suffix; resolveRawImageId cuts the id at the last occurrence
     * of this separator.
     */
    public static final String AFTERPREFIX_SEP = "@";
    /**
     * Process-wide default shared by all instances, read by getDefaultCompressArgs whenever an
     * instance's own compressArgs is null.
     */
    private static ImageCompressArgs IMAGE_COMPRESS_ARGS;
    /**
     * Process-wide default returned by getLocalPathTranslator when the instance has no translator
     * of its own.
     */
    private static LocalPathTranslator LOCAL_PATH_TRANSLATOR;
    public String afterPrefix;
    public Animation anim;
    public ImageReader.Callable callable;
    public boolean callableResultCanOverride;
    ImageCompressArgs compressArgs;
    public int executeMode;
    /**
     * Holds a Bitmap, a Drawable or a boxed Integer resource id depending on which setter was
     * used, so readers must check the type; defBitmap works the same way.
     */
    private Object errorBitmap;
    public boolean memoryAccess;
    public boolean notCacheInMem;
    public boolean notCacheToDisk;
    public Object pkg;
    public Object params;
    public int picSrc;
    private LocalPathTranslator pathTranslator;
    private Progressable progressable;
    public ImageTransformer transformer;
    public String uri;
    public int who;
    private String imageId;
    private Object defBitmap;

    /**
     * Leaves uri, who, imageId and pkg unset; only the execution mode, source and memory-access
     * defaults are filled in.
     */
    public TaskInput() {
        this.executeMode = ImageReader.FIFO;
        this.picSrc = REMOTE;
        this.memoryAccess = true;
    }

    public TaskInput(String uri,int who, String imageId) {
        this(uri,who, imageId, null);
    }

    public TaskInput(String uri,int who, String imageId, Object pkg) {
        this.executeMode = ImageReader.FIFO;
        this.picSrc = REMOTE;
        this.memoryAccess = true;
        this.uri = uri;
        this.who = who;
        this.imageId = imageId;
        this.pkg = pkg;
    }

    public static void setDefaultPathTranslator(LocalPathTranslator defLocalPathTranslator) {
        LOCAL_PATH_TRANSLATOR = defLocalPathTranslator;
    }

    public static void setImageCompressArgs(ImageCompressArgs args) {
        IMAGE_COMPRESS_ARGS = args;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies fields shallowly, so compressArgs is cloned separately to give the
        // copy its own object; callable, transformer, params and the other references stay shared.
        TaskInput taskInput = (TaskInput) super.clone();
        taskInput.compressArgs = this.compressArgs == null ? null
                : (ImageCompressArgs) this.compressArgs.clone();
        return taskInput;
    }

    /**
     * When the other input has an image id, equality is id equality, so two inputs with different
     * uris but the same id "a" are equal; otherwise it falls back to identity.
     */
    public boolean equals(Object obj) {
        if ((obj == null) || !(obj instanceof TaskInput))
            return super.equals(obj);
        TaskInput that = (TaskInput) obj;
        if (that.getImageId() != null) {
            return that.getImageId().equals(this.getImageId());
        }
        return super.equals(obj);
    }

    public ImageCompressArgs getCompressArgs() {
        return this.compressArgs == null ? this.getDefaultCompressArgs() : this.compressArgs;
    }

    public Object getDefaultBitmap() {
        return defBitmap;
    }

    public ImageCompressArgs getDefaultCompressArgs() {
        // With no static default set, each call builds a new ImageCompressArgs using ICON_MIDDLE
        // and RGB_565.
        return IMAGE_COMPRESS_ARGS == null ? new ImageCompressArgs(ImageCompressArgs.CompressMode.ICON_MIDDLE, Bitmap.Config.RGB_565) : IMAGE_COMPRESS_ARGS;
    }

    public Object getErrorBitmap() {
        return this.errorBitmap;
    }

    public String getImageId() {
        return this.imageId;
    }

    public LocalPathTranslator getLocalPathTranslator() {
        return this.pathTranslator == null ? LOCAL_PATH_TRANSLATOR : this.pathTranslator;
    }

    public Progressable getProgressable() {
        return this.progressable;
    }

    /**
     * Matches equals: inputs that are equal by image id get the same hash.
     */
    public int hashCode() {
        return getImageId() == null ? super.hashCode() : getImageId().hashCode();
    }

    public String resolveRawImageId() {
        // With afterPrefix non-empty and id "photo@small", lastIndexOf gives 5 and "photo" is
        // returned; an id with no separator (-1) or one that starts with it (0) is returned whole.
        // In this branch a null imageId throws NullPointerException.
        if (!TextUtils.isEmpty(this.afterPrefix)) {
            int pos = getImageId().lastIndexOf(AFTERPREFIX_SEP);
            if (pos > 0) {
                return getImageId().substring(0, pos);
            }
        }
        return getImageId();
    }

    public void setDefaultBitmap(Bitmap defBitmap) {
        this.defBitmap = defBitmap;
    }

    /**
     * Only positive resource ids are stored, as a boxed Integer; zero or negative leaves the
     * previous default in place.
     */
    public void setDefaultDrawable(int defDrawable) {
        if (defDrawable > 0)
            this.defBitmap = defDrawable;
    }

    public void setDefaultDrawable(Drawable defDrawable) {
        this.defBitmap = defDrawable;
    }

    public void setErrorBitmap(Bitmap errorBitmap) {
        this.errorBitmap = errorBitmap;
    }

    public void setErrorDrawable(int errorBitmap) {
        if (errorBitmap > 0) {
            this.errorBitmap = errorBitmap;
        }
    }

    public void setErrorDrawable(Drawable errorBitmap) {
        this.errorBitmap = errorBitmap;
    }

    /**
     * Returns this so that calls can be chained.
     */
    public TaskInput setImageId(String imageId) {
        this.imageId = imageId;
        return this;
    }

    public void setLocalPathTranslator(LocalPathTranslator pathTranslator) {
        this.pathTranslator = pathTranslator;
    }

    public void setProgressable(Progressable progressable) {
        this.progressable = progressable;
    }
}
