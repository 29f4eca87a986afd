package flutter.runtime;

import engine.EngineComponent;

import io.flutter.embedding.engine.FlutterJNI;

import loader.Interceptor;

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
  private Interceptor settings;
  private EngineComponent dartExecutor;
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
   * 获取 Dart 执行器
   * @return Dart 执行器
   */
  public EngineComponent getDartExecutor() {
    return dartExecutor;
  }

  /**
   * 获取线程池执行器
   * @return 线程池
   */
  public ExecutorService getExecutorService() {
    return executor;
  }

  /**
   * 获取引擎配置
   * @return Flutter 引擎配置
   */
  public Interceptor getSettings() {
    return settings;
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
   * @param settings 引擎配置
   * @param dartExecutor Dart 执行器
   * @param jniLoader JNI 加载器
   * @param executor 线程池
   */
  private FlutterEngineRuntime(
          Interceptor settings,
          EngineComponent dartExecutor,
          FlutterJNI.Factory jniLoader,
          ExecutorService executor) {
    this.settings = settings;
    this.dartExecutor = dartExecutor;
    this.jniLoader = jniLoader;
    this.executor = executor;
  }

  /**
   * FlutterEngineRuntime 的构建器类
   * 用于灵活配置和创建 FlutterEngineRuntime 实例
   */
  public static final class Builder {
    private Interceptor settings;
    private EngineComponent dartExecutor;
    private FlutterJNI.Factory jniLoader;
    private ExecutorService executor;

    /**
     * 为未设置的参数设置默认值
     */
    private void ensureDefaults() {
      // Order matters: settings is built from jniLoader and executor, so both must be set before
      // it.
      if (jniLoader == null) {
        // 初始化JNI加载器
        jniLoader = new FlutterJNI.Factory();
      }
      if (executor == null) {
        // 创建缓存线程池
        executor = Executors.newCachedThreadPool(new WorkerThreadFactory());
      }
      if (settings == null) {
        // 初始化引擎配置
        settings = new Interceptor(jniLoader.provideFlutterJNI(), executor);
      }
    }

    /**
     * 构建 FlutterEngineRuntime 实例
     *
     * @return 配置完成的 FlutterEngineRuntime 实例
     */
    public FlutterEngineRuntime build() {
      ensureDefaults();
      // dartExecutor gets no default and stays null unless the builder set it.
      return new FlutterEngineRuntime(settings, dartExecutor, jniLoader, executor);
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
