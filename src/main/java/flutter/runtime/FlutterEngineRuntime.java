package flutter.runtime;

import io.flutter.embedding.engine.FlutterJNI;
import io.flutter.embedding.engine.deferredcomponents.DeferredComponentManager;
import io.flutter.embedding.engine.loader.FlutterLoader;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Flutter 引擎运行时工具类
 * 
 * 单例模式，用于获取和管理 Flutter 引擎运行时组件
 */
public final class FlutterEngineRuntime {

  private static FlutterEngineRuntime instance;
  private static boolean initialized;
  private FlutterLoader flutterLoader;
  private DeferredComponentManager deferredComponentManager;
  private FlutterJNI.Factory jniLoader;
  private ExecutorService executor;

  /**
   * 获取单例实例
   * @return FlutterEngineRuntime 单例对象
   */
  public static synchronized FlutterEngineRuntime getInstance() {
    // initialized is set to true on every call, before instance is checked.
    FlutterEngineRuntime engineRuntime = instance;
    initialized = true;
    // The runtime is built with defaults on the first call only; later calls return the same
    // object.
    if (engineRuntime == null) {
      instance = new Builder().build();
    }
    return instance;
  }

  /**
   * 获取延迟组件管理器
   * @return 延迟组件管理器
   */
  public DeferredComponentManager getDeferredComponentManager() {
    return deferredComponentManager;
  }

  /**
   * 获取线程池执行器
   * @return 线程池
   */
  public ExecutorService getExecutorService() {
    return executor;
  }

  /**
   * 获取 Flutter 加载器
   * @return Flutter 加载器
   */
  public FlutterLoader getFlutterLoader() {
    return flutterLoader;
  }

  /**
   * 获取 JNI 加载器
   * @return JNI 加载器
   */
  public FlutterJNI.Factory getJniLoader() {
    return jniLoader;
  }

  /**
   * 私有构造函数
   *
   * @param flutterLoader Flutter 加载器
   * @param deferredComponentManager 延迟组件管理器
   * @param jniLoader JNI 加载器
   * @param executor 线程池
   */
  private FlutterEngineRuntime(
          FlutterLoader flutterLoader,
          DeferredComponentManager deferredComponentManager,
          FlutterJNI.Factory jniLoader,
          ExecutorService executor) {
    this.flutterLoader = flutterLoader;
    this.deferredComponentManager = deferredComponentManager;
    this.jniLoader = jniLoader;
    this.executor = executor;
  }

  /**
   * FlutterEngineRuntime 的构建器类
   * 用于灵活配置和创建 FlutterEngineRuntime 实例
   */
  public static final class Builder {
    private FlutterLoader flutterLoader;
    private DeferredComponentManager deferredComponentManager;
    private FlutterJNI.Factory jniLoader;
    private ExecutorService executor;

    /**
     * 为未设置的参数设置默认值
     */
    private void ensureDefaults() {
      // Order matters: flutterLoader is built from jniLoader and executor, so both must be set
      // before it.
      if (jniLoader == null) {
        // 初始化JNI加载器
        jniLoader = new FlutterJNI.Factory();
      }
      if (executor == null) {
        // 创建缓存线程池
        executor = Executors.newCachedThreadPool(new WorkerThreadFactory());
      }
      if (flutterLoader == null) {
        // 初始化 Flutter 加载器
        flutterLoader = new FlutterLoader(jniLoader.provideFlutterJNI(), executor);
      }
    }

    /**
     * 构建 FlutterEngineRuntime 实例
     *
     * @return 配置完成的 FlutterEngineRuntime 实例
     */
    public FlutterEngineRuntime build() {
      ensureDefaults();
      // deferredComponentManager gets no default and stays null unless the builder set it.
      return new FlutterEngineRuntime(flutterLoader, deferredComponentManager, jniLoader, executor);
    }

    /**
     * 自定义线程工厂，用于创建命名的工作线程
     */
    private class WorkerThreadFactory implements ThreadFactory {
      /**
       * The count is kept per factory, so the first thread is flutter-worker-0 and the next is
       * flutter-worker-1.
       */
      private int threadCount = 0;

      @Override
      public Thread newThread(Runnable runnable) {
        Thread th = new Thread(runnable);
        th.setName("flutter-worker-" + threadCount++);
        return th;
      }
    }
  }
}
