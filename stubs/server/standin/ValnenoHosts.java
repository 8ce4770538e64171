/*
 * Part of the backend stand-in (see Backend): the com.valneno.sdkoffer host ads.example.
 * connect records the device by app_code and udid; the install announce is
 * accepted once per device and ad, and only from a device that has connected.
 */
package standin;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ValnenoHosts {

	/** app_code/udid → the connect request's parameters. */
	public final Map<String, Map<String, String>> devices = new ConcurrentHashMap<String, Map<String, String>>();
	/** app_code/udid/ad_id/track_id of each accepted install. */
	public final List<String> installs = new CopyOnWriteArrayList<String>();

	public static ValnenoHosts of(Backend b) {
		return ValnenoHosts.class.cast(b.areas.get(ValnenoHosts.class));
	}

	static void register(Backend b) {
		final ValnenoHosts v = new ValnenoHosts();
		b.areas.put(ValnenoHosts.class, v);
		b.on("ads.example/api/sdk/connect", r -> {
			if (r.get("app_code").isEmpty()) return state("error");
			v.devices.put(r.get("app_code") + "/" + r.get("udid"), r.p);
			return state("success");
		});
		b.on("ads.example/api/sdk/installed", r -> {
			String device = r.get("app_code") + "/" + r.get("udid"), install = device + "/" + r.get("ad_id") + "/" + r.get("track_id");
			if (!v.devices.containsKey(device) || v.installs.contains(install)) return state("error");
			v.installs.add(install);
			return state("success");
		});
	}

	private static String state(String s) {
		return "{\"state\":\"" + s + "\"}";
	}
}
