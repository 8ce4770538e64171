/*
 * Handles the location service's reply by reading the point coordinates and address from the JSON
 * content object. It stores them, with the current date, under the 'location' preferences when a
 * province or city is present. Whatever happens, it then stops and clears OfferLocator's client
 * and resets the locating flag, so a new lookup can start.
 */
package net.pelmevel.bzkkay.offers;

import com.baidu.location.ReceiveListener;

import org.json.JSONException;
import org.json.JSONObject;

import net.pelmevel.bzkkay.offers.drawing.StringChecker;

public class LocationReceiver implements ReceiveListener {

	public void onReceive(String res) {
		if (res != null) {
			try {
				JSONObject object1 = new JSONObject(res.toString());
				JSONObject object2 = object1.getJSONObject("content");
				JSONObject jsonPoint = object2.getJSONObject("point");
				JSONObject jsonAddre = object2.getJSONObject("addr");

				String y = jsonPoint.getString("y");
				String x = jsonPoint.getString("x");
				String province = jsonAddre.getString("province");
				String city = jsonAddre.getString("city");
				String street = jsonAddre.getString("street");

				// Stored as 'y,x#province,city,street'. For example, y 'Y1', x 'X1', province 'P',
				// city 'C' and street 'S' give 'Y1,X1#P,C,S'.
				String locationData = String.format("%s,%s#%s,%s,%s", y, x, province,city, street);
				String locationDate = OfferUtils.getCurrentDate();
				System.out.println("res: " + locationData);
				if (StringChecker.isNotEmpty(province) || StringChecker.isNotEmpty(city)) {
					OfferUtils.savePref(OfferLocator.appContext, "location", "locationdataNew", locationData);
					OfferUtils.savePref(OfferLocator.appContext, "location", "locationdateNew", locationDate);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (OfferLocator.locationClient != null) {
			OfferLocator.locationClient.stop();
			OfferLocator.locationClient = null;
		}
		OfferLocator.locating = false;
	}
}
