package net.brabevel.oitalk;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Holds three executors. Disk work runs on one thread, so tasks run one at a time in submission
 * order. Network work runs on two threads, so two tasks can run at once and their order is not
 * guaranteed.
 */
public class AppExecutors {

    private final Executor diskIoExecutor;
    private final Executor networkIoExecutor;
    private final Executor mainThreadExecutor;


    private AppExecutors(Executor diskIoExecutor, Executor networkIoExecutor, Executor mainThreadExecutor) {
        this.diskIoExecutor = diskIoExecutor;
        this.networkIoExecutor = networkIoExecutor;
        this.mainThreadExecutor = mainThreadExecutor;
    }

    /**
     * 생성자 (public 접근자를 가짐)
     */
    public AppExecutors() {
        // Each call to this public constructor creates new thread pools that are not shared with
        // getInstance(). These pools are never shut down here, so extra instances keep their
        // threads alive.
        this(Executors.newSingleThreadExecutor(),  Executors.newFixedThreadPool(2), new MainThreadExecutor());
    }

    /**
     * @return 최초 1회 생성한 객체를 항상 반환
     */
    public static AppExecutors getInstance() {
        return AppExecutors.InstanceHolder.INSTANCE;
    }

    /**
     * Touching getInstance() loads InstanceHolder and builds the shared executors now rather than
     * on first use.
     */
    public static void init() {
        getInstance();
    }

    /**
     * 백그라운드에서 디스크 I/O를 실행
     */
    public static void onBackgroundThread(Runnable runnable) {
        getInstance().getDiskIOExecutor().execute(runnable);
    }

    /**
     * 디스크 I/O용 단일 백그라운드 쓰레드
     */
    public Executor getDiskIOExecutor() {
        return diskIoExecutor;
    }

    /**
     * 메인쓰레드를 얻어옴
     */
    public Executor getMainThreadExecutor() {
        return mainThreadExecutor;
    }

    /**
     * 서버 통신을 위한 백그라운드
     * 고정 2개의 쓰레드
     */
    public Executor getNetworkIOExecutor() {
        return networkIoExecutor;
    }

    /**
     * 단일 객체 생성을 위한 클래스
     */
    private static class InstanceHolder {
        /**
         * 클래스 최초 접근시에 AppExecutors 객체 생성
         * JVM에 의해 싱글톤을 보장함
         */
        private static final AppExecutors INSTANCE = new AppExecutors();
    }

    /**
     * 메인 쓰레드 동작을 위한 클래스
     */
    private static class MainThreadExecutor implements Executor {
        /**
         * getMainLooper() returns the main looper from any thread, so this executor can be built
         * off the main thread.
         */
        private Handler handler = new Handler(Looper.getMainLooper());

        /**
         * 메인 쓰레드의 Handler로 작업을 전달
         */
        @Override
        public void execute(@NonNull Runnable command) {
            // The command is queued, not run inline. It runs later even when execute is called on
            // the main thread.
            handler.post(command);
        }
    }
}
