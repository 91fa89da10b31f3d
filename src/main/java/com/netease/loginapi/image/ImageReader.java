/*
 * Loads bitmaps and binds them to views or BitmapSetter targets. Sources are tried in order: an
 * Android "res" URI, the memory cache, a local loader, a disk-cache file and a remote fetch.
 * jobFrom binds cache hits at once; otherwise it shows a default or error image, records the
 * target weakly under its imageId, and starts a DownloadTask unless the uri is already in
 * sRunningURIs. The task loads in doInBackground, then onPostExecute caches the bitmap, binds it
 * to every recorded target through into, and notifies bind and read listeners. The running-URI and
 * task lists are static, so every ImageReader shares them.
 */
package com.netease.loginapi.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.netease.loginapi.annotation.Logout;
import com.netease.loginapi.image.cache.memory.BitmapMemoryCache;
import com.netease.loginapi.image.cache.memory.impl.BaseLimitedBitmapCache;
import com.netease.loginapi.image.impl.LocalImageLoader;
import com.netease.loginapi.image.impl.RemoteImageLoader;
import com.netease.loginapi.util.AsyncTaskBase;
import com.netease.loginapi.util.Files;
import com.netease.loginapi.util.Trace;

import java.io.File;
import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 图片读取器<br>
 * 负责图片下载或本地读取，内存缓存管理。
 */
@Logout(Log.INFO)
public class ImageReader {


    /**
     * Execution modes read by DownloadTask.start: FIFO runs tasks on AsyncTaskBase.FIFO_EXECUTOR,
     * CONCURRENT on THREAD_POOL_EXECUTOR.
     */
    public static final int FIFO = 1;
    public static final int CONCURRENT = 2;

    /**
     * Serializes Callable invocations across background tasks, so checking and storing a callable
     * result for an imageId happens as one step.
     */
    private ReentrantLock mReentrantLock;

    static String TAG = "ImageReader";

    /**
     * 轻量级通用回调接口，用于实现图片下载后读取时一些简单的操作，返回值存储在任务图片读取结果{@link TaskResult#callableResult}属性中。<br>
     * 例如从图片中获取二维码，存放一个FaceBox列表等。结果将保存在 Map<imageId,callableResult> 结构中。<br>
     *
     * @see TaskInput#callableResultCanOverride
     */
    public interface Callable {
        /**
         * Invoked on the task's background thread after the bitmap is loaded and transformed; a
         * non-null return is stored under the imageId, and a thrown exception becomes the result's
         * error while the bitmap is kept.
         */
        Object call(TaskInput taskInput, TaskResult taskResult);
    }

    /**
     * 在所有模块需要共享的registry，任何一个模块注册或注销后都可以向所有模块通知。<br>
     * 例如图片下载完成后，通知大图查看器，通知列表所有Item已下载完成等。<br>
     * <font color="#ff0000">内部包装为WeakReference</font>.<br>
     * 所有业务逻辑比较复杂的模块建议实现OnImageReadListener,并在不使用时手动调用{@link #unregister(OnImageReadListener)}注销。<br>
     *
     * @see #register(OnImageReadListener)
     * @see #unregister(OnImageReadListener)
     */
    protected List<ListenerReference> sListeners = new ArrayList<ListenerReference>();

    /**
     * 图片读取结果监听器
     *
     * @see #sListeners
     */
    public interface OnImageReadListener {
        /**
         * Called from onPostExecute only for results loaded from a disk-cache file or a local or
         * remote source (src 2 or 1), never for memory-cache hits.
         */
        void onRead(TaskResult result);
    }

    /**
     * 图片实际绑定监听器<br>
     * 在图片被{@link #jobFrom(Object, TaskInput)}到多个目标时，可能会出现部分目标无法显示本次获取到的图片。<br>
     * 此接口可用于当前时刻实际显示图片的绑定API开发者。<br>
     * {@link #sListeners}的目的在于通知所有已绑定target读取成功，但有时读取到的图片并非必需（可能已经换为其他图片）还需要某些操作。<br>
     *
     * @see #sListeners
     */
    public interface OnImageBindListener {
        /**
         * Called once per target that actually received the bitmap: in jobFrom for immediate hits,
         * and in into for each target still waiting when its download finishes.
         */
        void onBind(String imageId, Object target, Bitmap bitmap);
    }

    /**
     * 失败处理器
     */
    public interface FailureHandler {

        boolean handle(String imageId);

        void quit();
    }

    /**
     * 记录{@link Reference}回收状态
     */
    private ReferenceCleaner<Object> sRefCleaner = new ReferenceCleaner<Object>(
            new ReferenceQueue<Object>()) {
        // Receives references dequeued after their referent was collected; only listener wrappers
        // are dropped here, and employer references leave their maps through updateEmployerRecord
        // or into.
        @Override
        public void onRefRemoved(Reference<? extends Object> ref) {

            if (ref instanceof ListenerReference) {
                print("#BR, ListenerReference被回收:" + sListeners.size());
                // The dequeued wrapper is the stored instance itself, and equals returns true for
                // it by identity even though its referent is already gone.
                sListeners.remove(ref);
                print("#AR, ListenerReference被回收:" + sListeners.size());
            }
        }
    };

    /**
     * 注册读取回调
     */
    public void register(OnImageReadListener l) {
        if (l != null) {
            ListenerReference ref = new ListenerReference(l);
            // contains compares referents through ListenerReference.equals, so registering the
            // same listener twice keeps a single entry.
            if (!sListeners.contains(ref))
                sListeners.add(new ListenerReference(l));
        }
    }

    /**
     * 注册绑定监听器
     */
    public void registerBindListener(OnImageBindListener l) {
        // Bind listeners are held strongly, unlike read listeners, so they stay registered until
        // unregisterBindListener or destory.
        if (l != null && !sBindListeners.contains(l))
            sBindListeners.add(l);
    }

    /**
     * 注销读取回调
     */
    public void unregister(OnImageReadListener l) {
        // A fresh wrapper around the same listener matches the stored one, because
        // ListenerReference.equals compares referents while both are alive.
        if (l != null)
            sListeners.remove(new ListenerReference(l));
    }

    /**
     * 注销绑定监听器
     */
    public void unregisterBindListener(OnImageBindListener l) {
        if (l != null)
            sBindListeners.remove(l);
    }

    /**
     * Returns what a task's Callable stored for imageId, or null when nothing has run yet or the
     * callable returned null.
     */
    public Object getCallableResult(String imageId) {
        return sCallableResult.get(imageId);
    }

    public Object removeCallableResult(String imageId) {
        return sCallableResult.remove(imageId);
    }

    public void clearCallableResult() {
        sCallableResult.clear();
    }

    // 记录所有下载图片后期进行callable操作的结果

    /**
     * 由callable返回值填充
     */
    private Map<String, Object> sCallableResult = Collections.synchronizedMap(new HashMap<String, Object>());

    /**
     * 正在下载的图片URI列表，用于避免重复下载。
     */
    protected static CopyOnWriteArrayList<String> sRunningURIs = new CopyOnWriteArrayList<String>();

    /**
     * 任务列表,直到Task完成后才被删除
     */
    private static List<DownloadTask> sRunningTasks = new CopyOnWriteArrayList<DownloadTask>();

    /**
     * 记录相同ImageId的Employers<br>
     * 当图片下载完成后由当前对象向所有ImageView绘制同一个Bitmap
     */
    private HashMap<String, HashSet<ObjectReference>> sEmployersRecord = new HashMap<String, HashSet<ObjectReference>>();

    /**
     * 记录其对应的任务，以实现及时从{@link #sEmployersRecord}中清除无效引用
     */
    private HashMap<ObjectReference, String> sEmployerTaskMap = new HashMap<ObjectReference, String>();

    /**
     * 图片绑定监听器列表，通知ImageView实际图片绑定情况
     */
    protected List<OnImageBindListener> sBindListeners = new ArrayList<OnImageBindListener>();

    private BitmapMemoryCache<String> mBitmapCache;

    /**
     * Starts the reference cleaner so collected listener wrappers are purged, and throws
     * NullPointerException when no bitmap cache is given.
     */
    ImageReader(BitmapMemoryCache<String> bitmapCache) {
        sRefCleaner.start();
        mReentrantLock = new ReentrantLock();
        init();
        if (bitmapCache == null) {
            throw new NullPointerException("图片缓存池不可为空");
        }
        mBitmapCache = bitmapCache;
    }

    private void addToFailTaskQueue(TaskInput taskInput) {
    }

    /**
     * Views supply their own context; any other target, such as a BitmapSetter, falls back to
     * Image.getContext(), which may be null.
     */
    static Context getContext(Object viewObj) {
        Context c = null;
        if (viewObj instanceof View) {
            c = ((View) viewObj).getContext();
        } else {
            c = Image.getContext();
        }
        return c;
    }

    private ObjectReference getReferencedObject(Object obj) {
        return new ObjectReference(obj);
    }

    private void informListeners(TaskResult taskResult) {
        // Each listener is held weakly and may already be collected, so an entry is skipped when
        // its referent is null.
        for (WeakReference<OnImageReadListener> ref : sListeners) {
            if (ref != null && ref.get() != null) {
                ref.get().onRead(taskResult);
            }
        }
    }

    private void init() {
        // The static lists are created at declaration; these checks only recreate them if they are
        // ever null.
        if (sRunningURIs == null) {
            sRunningURIs = new CopyOnWriteArrayList<String>();
        }

        if (sRunningTasks == null) {
            sRunningTasks = new CopyOnWriteArrayList<DownloadTask>();
        }
    }

    /**
     * Tells whether the view already shows this exact bitmap instance, comparing by identity
     * through the ImageView drawable or the background; setBitmap uses it to avoid replaying an
     * animation.
     */
    static boolean isBitmapSet(View view, Bitmap bitmap) {
        Drawable d;
        if (view instanceof ImageView) {
            d = ((ImageView) view).getDrawable();
        } else {
            d = view.getBackground();
        }

        if (d instanceof BitmapGetter) {
            return ((BitmapGetter) d).getBitmap() == bitmap;
        }
        if (d instanceof BitmapDrawable) {
            return ((BitmapDrawable) d).getBitmap() == bitmap;
        }

        if (d != null) {
            return d.equals(bitmap);
        }
        return false;
    }

    static void print(Object o) {
        Trace.p(ImageReader.class, o);
    }

    /**
     * 记录图片关联UI实体Object
     */
    private void recordEmployer(TaskInput taskInput, Object objectToRecord) {
        // Detaches the target from whatever imageId it waited for before. Example: a reused list
        // view requests "a" and then "b" before "a" finishes; it is removed from the set for "a",
        // so only "b" is drawn into it.
        ObjectReference ref = updateEmployerRecord(objectToRecord);
        String imageId = taskInput.getImageId();
        HashSet<ObjectReference> refs = sEmployersRecord.get(imageId);
        if (refs == null) {
            refs = new HashSet<ObjectReference>();
            sEmployersRecord.put(imageId, refs);
        }

        // The reverse mapping lets the next request for the same target find and leave this
        // imageId's set.
        sEmployerTaskMap.put(ref, imageId);

        refs.add(ref);
    }

    private Bitmap resolveBitmapFromRes(Context context, String uri) {
        try {
            URI u = new URI(uri);

            String scheme = u.getScheme();
            if ("res".equals(scheme)) {
                String host = u.getHost();
                int resId = Integer.valueOf(host);
                Drawable drawable = context.getResources()
                        .getDrawable(resId);
                if (drawable instanceof BitmapDrawable) {
                    return ((BitmapDrawable) drawable).getBitmap();
                }
            }
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * animRecorded is true only for synchronous hits in jobFrom: if the view already shows this
     * bitmap, its animation is cleared instead of started again.
     */
    private static void setBitmap(Object obj, TaskResult task, boolean animRecorded) {
        TaskInput taskInput = task.taskInput;
        if (obj instanceof View) {
            View iv = ((View) obj);
            if (iv != null) {
                if (taskInput.anim != null) {
                    if (animRecorded && isBitmapSet(iv, task.bitmap))
                        iv.setAnimation(null);
                    else
                        iv.startAnimation(taskInput.anim);
                }
                // ImageView gets the bitmap as image content; any other view gets it as a
                // background drawable built with the view's resources.
                if (iv instanceof ImageView) {
                    ((ImageView) iv).setImageBitmap(task.bitmap);
                } else {
                    iv.setBackgroundDrawable(new BitmapDrawable(iv.getResources(),
                            task.bitmap));
                }
            }

        } else if (obj instanceof BitmapSetter) {
            ((BitmapSetter) obj).setBitmap(task);
        }
    }

    /**
     * drawableOrBitmap may be an Integer resource id, a Drawable or a Bitmap, and any other type
     * is ignored. A resource id needs a context from the view or from Image; without one nothing
     * is shown.
     */
    private static void setDefaultBitmap(TaskInput taskInput, Object object, Object drawableOrBitmap) {
        if (drawableOrBitmap == null)
            return;

        Drawable d = null;
        boolean fromResource = false;
        // The assignment inside the condition records whether the value is a resource id before
        // the Drawable test runs.
        if ((fromResource = drawableOrBitmap instanceof Integer) || drawableOrBitmap instanceof Drawable) {
            if (fromResource) {
                Context context = getContext(object);
                if (context != null) {
                    d = context.getResources().getDrawable((Integer) drawableOrBitmap);
                }
            } else {
                d = (Drawable) drawableOrBitmap;
            }

            if (d != null) {
                if (object instanceof View) {
                    View view = ((View) object);

                    if (taskInput.anim != null) {
                        view.startAnimation(taskInput.anim);
                    }

                    if (view instanceof ImageView) {
                        ((ImageView) view).setImageDrawable(d);
                    } else {
                        view.setBackgroundDrawable(d);
                    }
                } else if (object instanceof BitmapSetter) {
                    boolean fromDrawable = false;
                    // A BitmapSetter can only take a Bitmap, so only drawables that expose one
                    // (BitmapDrawable or BitmapGetter) are passed on; other drawables are dropped.
                    if ((fromDrawable = d instanceof BitmapDrawable) || d instanceof BitmapGetter) {//向外提供Bitmap
                        Bitmap bitmap = fromDrawable ? ((
                                BitmapDrawable) d).getBitmap() : ((BitmapGetter) d).getBitmap();
                        ((BitmapSetter) object)
                                .setBitmap(new TaskResult(taskInput, bitmap));
                    }
                }
            }
        } else if (drawableOrBitmap instanceof Bitmap) {
            // A Bitmap default goes through setBitmap with animRecorded false, so the input's
            // animation, if any, is always started.
            setBitmap(object,
                    new TaskResult(taskInput, (Bitmap) drawableOrBitmap), false);
        }
    }

    /**
     * 更新引用记录
     *
     * @param obj
     * @return 当前Job的ObjectReference
     */
    private ObjectReference updateEmployerRecord(Object obj) {
        // A new wrapper equals the stored one for the same live target, because hash and equals
        // delegate to the target, so it finds the earlier record.
        ObjectReference ref = getReferencedObject(obj);

        // Only the old set loses the target here; its ref-to-imageId entry is overwritten by
        // recordEmployer or removed by jobFrom and into.
        String imageIdToRemove = sEmployerTaskMap.get(ref);//task 移除旧的引用
        if (imageIdToRemove != null) {
            HashSet<ObjectReference> employers = sEmployersRecord.get(imageIdToRemove);
            if (employers != null) {
                employers.remove(ref);
            }
        }
        return ref;
    }

    /**
     * 停止所有任务
     */
    public void abortAll() {
        // 停止运行中的线程和waiting线程
        AsyncTaskBase.FIFO_EXECUTOR.cancelPending();
        // sRunningTasks is copy-on-write, so iteration works on a snapshot while stop triggers
        // onCancelled, which removes tasks from that list.
        for (DownloadTask task : sRunningTasks) {
            task.stop();
        }
    }

    /**
     * 清除缓存，回收资源。
     */
    public synchronized void destory() {
        // Tasks are aborted first so that no finishing task refills the maps. The running URI and
        // task lists are static, so clearing them affects every ImageReader. Any exception
        // silently ends the cleanup at that step.
        try {
            abortAll();
            clearCallableResult();
            getBitmapCache().clear();
            sEmployersRecord.clear();
            sEmployerTaskMap.clear();
            sBindListeners.clear();
            sRunningTasks.clear();
            sListeners.clear();
            sRunningURIs.clear();
        } catch (Exception e) {
            ;
        }
    }

    public BitmapMemoryCache<String> getBitmapCache() {
        return mBitmapCache;
    }

    public void informBindListeners(TaskInput job, Object target,
            Bitmap bitmap) {
        // Listeners run synchronously on the calling thread, in registration order.
        for (OnImageBindListener bindListener : sBindListeners) {
            bindListener.onBind(job.getImageId(), target, bitmap);
        }
    }

    /**
     * 获取图片
     *
     * @param target    显示图片的对象
     * @param taskInput 图片信息
     * @see {@link ImageView}
     * @see BitmapSetter
     */
    public void jobFrom(Object target, TaskInput taskInput) {
        // A null input is ignored and the target is left unchanged.
        if (taskInput == null) {
            return;
        }

        Bitmap bitmap = null;
        // Without an imageId the uri is read as a resource reference; with one, the memory cache
        // is consulted only when memoryAccess is set.
        if (taskInput.getImageId() == null && Image.getContext() != null) {
            bitmap = resolveBitmapFromRes(Image.getContext(), taskInput.uri);
        } else {
            if (taskInput.memoryAccess)
                bitmap = mBitmapCache.get(taskInput.getImageId());
        }
        if (bitmap != null) {
            ObjectReference ref = updateEmployerRecord(target);
            // A synchronous hit supersedes any pending request for this target; with the removal
            // done by updateEmployerRecord, an older in-flight download will not overwrite this
            // bitmap.
            sEmployerTaskMap.remove(ref);//去除其以前的图片绑定
            setBitmap(target, new TaskResult(taskInput, bitmap), true);
            informBindListeners(taskInput, target, bitmap);
        } else {// 开始工作
            Object drawableOrBitmap = null;
            // When the cache reports the imageId as present and an error image is set, the error
            // image is shown instead of the default; onPostExecute stores null under the imageId
            // after a failed load.
            if (taskInput.getImageId() != null &&
                    mBitmapCache.contains(taskInput.getImageId())
                    && taskInput.getErrorBitmap()
                    != null) {
                drawableOrBitmap = taskInput.getErrorBitmap();
            } else {
                drawableOrBitmap = taskInput.getDefaultBitmap();
            }
            setDefaultBitmap(taskInput, target, drawableOrBitmap);
            // A download needs both a uri and an imageId; a resource request without an imageId
            // that did not resolve keeps only the default image.
            if (!TextUtils.isEmpty(taskInput.uri)
                    && !TextUtils.isEmpty(taskInput.getImageId())) {// 需要网络下载的任务
                recordEmployer(taskInput, target);

                // A second request for a uri already downloading only records its target; the
                // running task's into will bind it.
                if (!sRunningURIs.contains(taskInput.uri)) {// 并非已经在下载中
                    new DownloadTask(taskInput).start();
                }
            }
        }
    }

    /**
     * 执行图片下载<br>
     * 注意内部过程是异步的 使用请注意。
     */
    public Bitmap read(TaskInput taskInput) {
        // Returns a memory-cache hit at once. Otherwise a download may start with
        // taskInput.executeMode and null is returned; because no target is recorded, the result
        // reaches callers only through read listeners, the Callable or the cache.
        Bitmap bitmap = mBitmapCache.get(taskInput.getImageId());
        if (bitmap != null) {
            return bitmap;
        } else if (!TextUtils.isEmpty(taskInput.uri)
                && !sRunningURIs.contains(taskInput.uri)) {
            new DownloadTask(taskInput).setExecuteMode(taskInput.executeMode).start();
        }
        return null;// 需要网络读取
    }

    /**
     * Only later lookups and puts use the new cache.
     */
    public void setBitmapCache(BitmapMemoryCache bitmapCache) {
        this.mBitmapCache = bitmapCache;
    }

    /**
     * Weak wrapper for a display target, enqueued on the cleaner's queue, used as the key in the
     * employer maps.
     */
    public class ObjectReference extends WeakReference<Object> {
        // 对象回收后不变，使Map/Set仍能移除此引用
        private final int mHash;

        public ObjectReference(Object object) {
            super(object, sRefCleaner.getReferenceQueue());
            // The hash is fixed at construction, taken from the target's hashCode, so wrappers of
            // the same target hash alike and still hash the same after collection; a null target
            // uses the wrapper's own identity hash.
            mHash = object == null ? super.hashCode() : object.hashCode();
        }

        /**
         * While the target is alive, equality is the target's equality, against either another
         * wrapper or the raw object; once it is cleared, a wrapper equals only itself, so removal
         * after collection needs the stored instance.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (obj instanceof ObjectReference) {
                if (get() != null) {
                    return get().equals(((ObjectReference) obj).get());
                } else {
                    return super.equals(obj);
                }
            } else {
                if (get() == null)
                    return obj == null;
                return get().equals(obj);
            }
        }

        @Override
        public int hashCode() {
            return mHash;
        }
    }

    /**
     * Weak wrapper for read listeners that compares equal to an equal listener or to a wrapper of
     * one; once cleared it matches only itself.
     */
    class ListenerReference extends WeakReference<OnImageReadListener> {

        public ListenerReference(OnImageReadListener referent) {
            super(referent, sRefCleaner.getReferenceQueue());
        }

        @Override
        public boolean equals(Object o) {
            if (o == this)
                return true;
            if (o instanceof OnImageReadListener) {
                return o.equals(get());
            } else if (o instanceof ListenerReference) {
                if (get() != null)
                    return get().equals(((ListenerReference) o).get());
            } else {
                return super.equals(o);
            }
            return false;
        }
    }

    /**
     * One load of one TaskInput: onPreExecute registers it as running, doInBackground loads it,
     * and onPostExecute or onCancelled unregisters it through onTaskDone.
     */
    class DownloadTask extends AsyncTaskBase<Void, Integer, TaskResult> {

        private static final int RETRY_TIME = 0;
        private int mTryTimes = 1;
        private RemoteImageLoader mRemoteFetcher;
        long timeStart;
        private int mExecuteMode = FIFO;
        private TaskInput mTaskInput;

        public DownloadTask(TaskInput taskInput) {
            mTaskInput = taskInput;
        }

        private DownloadTask(int retryTime, TaskInput taskInput) {
            mTryTimes = retryTime + 1;
            mTaskInput = taskInput;
        }

        private void into(TaskResult task) {
            // The whole employer set is removed, so each waiting target is served once per
            // download, and its reverse mappings are cleared too.
            HashSet<ObjectReference> set = sEmployersRecord.remove(task.imageId);
            if (set != null) {
                for (ObjectReference s : set) {
                    if (s != null) {
                        sEmployerTaskMap.remove(s);

                        // The target may have been collected; a null object matches neither branch
                        // of setBitmap or setDefaultBitmap, so nothing is drawn.
                        Object imageView = s.get();
                        if (task.bitmap != null) {
                            ImageReader.setBitmap(imageView, task, false);
                            informBindListeners(mTaskInput, imageView, task.bitmap);
                        } else {
                            // 失败情况
                            setDefaultBitmap(mTaskInput, imageView,
                                    mTaskInput.getErrorBitmap() == null ? mTaskInput.getDefaultBitmap()
                                            : mTaskInput.getErrorBitmap());
                        }
                    }
                }
            }
        }

        private boolean isNetworkConnected() {
            return true;
        }

        private void onTaskDone() {
            // Freeing the uri lets a later jobFrom or read start a new download for it.
            sRunningURIs.remove(mTaskInput.uri);
            sRunningTasks.remove(this);
        }

        void addRunningTasks(DownloadTask task) {
            // Registration happens before the background work starts; the running-URI check in
            // jobFrom and read only sees tasks that have reached this point.
            sRunningURIs.add(mTaskInput.uri);
            sRunningTasks.add(task);
        }

        /**
         * Lookup order: memory cache (src 3), resource URI, local loader, disk-cache file (src 2),
         * then remote fetch. Example: an https uri with picSrc REMOTE skips the local loader,
         * tries the translated cache path, and only then downloads.
         */
        @Override
        protected TaskResult doInBackground(Void... params) {
            mRemoteFetcher = new RemoteImageLoader();
            LocalImageLoader fetcherLocal = new LocalImageLoader();
            TaskResult result = new TaskResult(mTaskInput);
            result.src = 1;
            result.bitmapMemCache = ImageReader.this.mBitmapCache;
            // The memory cache is checked again because another task may have cached this imageId
            // after this one was queued.
            if (mTaskInput.memoryAccess) {
                Bitmap bitmap = mBitmapCache.get(mTaskInput.getImageId());
                if (bitmap != null) {
                    result.bitmap = bitmap;
                    result.src = 3;
                    return result;
                }
            }
            try {
                // 先尝试解析资源URI
                String scheme = null;
                try {
                    URI u = new URI(mTaskInput.uri);
                    scheme = u.getScheme();
                    if ("res".equals(scheme) && Image.getContext() != null
                            // 特殊资源文件ID
                            ) {
                        try {
                            String host = u.getHost();
                            int resId = Integer.valueOf(host);
                            Drawable drawable = Image.getContext().getResources()
                                    .getDrawable(resId);
                            if (drawable instanceof BitmapDrawable) {
                                result.bitmap =
                                        ((BitmapDrawable) drawable).getBitmap();
                            }
                        } catch (Exception e) {
                            // Any failure reading the resource becomes an ImageException, which
                            // the outer catch records in the result.
                            throw new ImageException("读取资源文件出错");
                        }

                    }
                } catch (URISyntaxException e) {

                }

                ImageResult image = null;
                // http and https uris skip the local loader unless the input is forced to LOCAL.
                if (("http".equals(scheme) || "https".equals(scheme)) && mTaskInput.picSrc != TaskInput.LOCAL) {
                    image = null;
                } else {
                    image = fetcherLocal.fetch(mTaskInput);
                }

                // 尝试从缓存文件目录获取
                String localPath = (image == null && !mTaskInput.notCacheToDisk && mTaskInput
                        .getLocalPathTranslator() != null) ? mTaskInput
                        .getLocalPathTranslator().translate(mTaskInput.getImageId())
                        : null;
                if (image == null && localPath != null) {
                    File file = new File(localPath);
                    if (file.exists() && file.canRead()) {// 本地存在缓存
                        String uri = mTaskInput.uri;
                        // The uri is swapped only for the cache-file read and then restored,
                        // because onTaskDone removes the original uri from sRunningURIs.
                        mTaskInput.uri = file.getAbsolutePath();
                        image = fetcherLocal.fetch(mTaskInput);
                        result.src = 2;
                        mTaskInput.uri = uri;
                    }
                }

                // 尝试从网络获取
                boolean fromRemote = false;
                if (image == null && mTaskInput.picSrc == TaskInput.REMOTE) {
                    if (isNetworkConnected()) {
                        image = mRemoteFetcher.fetch(mTaskInput);
                    } else {// 网络异常
                        mTryTimes = 1;
                    }
                    // Only images that came from the remote loader are moved to the disk cache
                    // below.
                    fromRemote = image != null;
                } else {
                    print("#从本地读取缓存成功:" + mTaskInput.getImageId());
                }

                if (image == null) {
                    throw new ImageException("读取图片失败!");
                }

                result.localPath = image.getPath();
                result.bitmap = image.getImage();

                // The transformer runs before memory caching, so the cache holds the transformed
                // bitmap while the disk file stays untransformed.
                if (result.bitmap != null) {// 二次处理
                    if (mTaskInput.transformer != null) {
                        result.bitmap = mTaskInput.transformer.transform(result.bitmap);
                    }
                }
                // 保存图片缓存
                if (fromRemote &&
                        result.localPath != null && result.bitmap != null) {
                    // A remote download leaves a file at image.getPath(). It is moved to the
                    // translated path so later loads hit the disk cache; if the move fails, or
                    // there is no cache path, the file is deleted.
                    if (localPath != null) {
                        // 转移到缓存
                        try {
                            // 将下载的临时file文件转移至缓存文件夹中
                            if (Files.cut(result.localPath, localPath) != null) {
                                result.localPath = localPath;
                                print("#保存图片缓存成功:" + localPath);
                            } else {
                                throw new IOException();
                            }
                        } catch (IOException e) {
                            print("#将临时缓存图片存储至本地时发生错误" + e);
                            Files.delete(result.localPath);
                        }
                    } else {
                        Files.delete(result.localPath);
                        result.localPath = null;
                    }
                }

                // Callable接口
                if (mTaskInput.callable != null) {
                    Object callableResult = null;
                    // With callableResultCanOverride false, the check and store happen under this
                    // lock. Example: two tasks for one imageId; the first computes and stores a
                    // value, and the second finds it and reuses it without calling the Callable.
                    ImageReader.this.mReentrantLock.lock();
                    try {
                        if (mTaskInput.callableResultCanOverride
                                || (callableResult = sCallableResult
                                .get(mTaskInput.getImageId())) == null) {
                            callableResult = mTaskInput.callable.call(mTaskInput,
                                    result);
                            if (callableResult != null) {
                                sCallableResult.put(mTaskInput.getImageId(),
                                        callableResult);
                            }
                        }
                    } catch (Exception e) {
                        result.e = ImageException.from(e);
                    } finally {
                        ImageReader.this.mReentrantLock.unlock();
                    }
                    result.callableResult = callableResult;
                }
            } catch (ImageException e) {
                // A SERIOUS error stops every running task through abortAll and cancels pending
                // FIFO tasks; a NORMAL error affects only this result.
                ImageException.SeriousLevel level = e.getSeriousLevel();
                switch (level) {
                    case SERIOUS:
                        abortAll();
                        break;
                    case NORMAL:
                    default:
                        break;
                }
                result.e = e;
            }
            return result;
        }

        @Override
        protected void onCancelled() {
            // A cancelled task binds nothing; its targets stay recorded until a later task for the
            // same imageId runs into.
            Trace.p(ImageReader.class, "任务被强制中断！");
            onTaskDone();
        }

        @Override
        protected void onPostExecute(
                final TaskResult result) {
            // Unregistering first means targets and listeners reacting to this result can start a
            // fresh download of the same uri.
            onTaskDone();

            if (result.bitmap != null)
                print("图片下载成功,占用内存为:" + CapacityUnit.BYTE.toKB(
                        BaseLimitedBitmapCache
                                .bitmapSize(result.bitmap)) + "KB@" + result.bitmap.getConfig());
            else
                Trace.p(ImageReader.class, "图片下载失败:%s", result.e == null ? "null" : result.e.getMessage());

            if (result == null) {//获取失败
                if (mTaskInput.getProgressable() != null)
                    mTaskInput.getProgressable().onFail("网络异常:" + -1);
                return;
            }

            if (result.e != null) {
                if (result.e.getSeriousLevel() == ImageException.SeriousLevel.NORMAL) {
                    if (mTryTimes <= 0) {
                        ImageReader.print("#图片下载失败,原因为：" + result.e + " 已重试:" + mTryTimes);
                        new DownloadTask(mTryTimes, mTaskInput).start();
                        return;
                    } else {
                        addToFailTaskQueue(mTaskInput);
                    }
                }
            }

            // The bitmap is memory-cached only when memoryAccess is set and notCacheInMem is not.
            if (result.bitmap != null) {
                if (!mTaskInput.notCacheInMem && mTaskInput.memoryAccess)
                    mBitmapCache.put(mTaskInput.getImageId(), result.bitmap);

                if (mTaskInput.getProgressable() != null)
                    mTaskInput.getProgressable().onSuccess();
            } else {
                // A null entry marks the failure, which jobFrom's contains check uses to pick the
                // error image.
                mBitmapCache.put(mTaskInput.getImageId(), null);
                if (mTaskInput.getProgressable() != null)
                    mTaskInput.getProgressable().onFail(
                            result.e == null ? null : result.e.getMessage());
            }
            // Binding happens after caching so later jobFrom calls hit the same bitmap; read
            // listeners are then told only for src 1 or 2, never for memory hits.
            into(result);
            //图片从本地缓存文件或远程读取时通知全局回调
            if (result.src == 2 || result.src
                    == 1)
                informListeners(result);
        }

        @Override
        protected void onPreExecute() {
            // The task is registered before the background work starts, so duplicate requests for
            // the same uri only record their targets.
            addRunningTasks(this);// 接受通知任务
            if (mTaskInput.getProgressable() != null)
                mTaskInput.getProgressable().onPreLoad();
            timeStart = System.currentTimeMillis();
        }

        public DownloadTask setExecuteMode(int mode) {
            mExecuteMode = mode;
            return this;
        }

        public void start() {
            // Tasks run FIFO unless setExecuteMode chose CONCURRENT; jobFrom always uses FIFO,
            // while read passes taskInput.executeMode.
            boolean concurrent = mExecuteMode == CONCURRENT;
            executeOnExecutor(
                    concurrent ? THREAD_POOL_EXECUTOR : AsyncTaskBase.FIFO_EXECUTOR);
        }

        public void stop() {
            // The remote loader exists only once doInBackground has started; cancel(true) then
            // lets onCancelled clear the running entries.
            if (mRemoteFetcher != null)
                mRemoteFetcher.stop();
            cancel(true);
        }
    }

}
