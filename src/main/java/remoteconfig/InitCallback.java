package remoteconfig;

/**
 * onReady follows the initial setup. onRefresh follows a reset once ready.
 */
public interface InitCallback {
  void onRefresh();

  void onReady();
}
