/*
 * Callback for a configuration store being reset or becoming ready.
 */
package remoteconfig;

interface ConfigStoreListener
{
	void onReset();
	void onStoreReady(ConfigStore store);
}
