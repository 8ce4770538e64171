/*
 * Holds one package record's id, package name and time as strings, which UploadThread joins into
 * its upload and OfferDatabase can store.
 */
package net.pelmevel.bzkkay.offers;

class OfferInfo {

	public String id;
	public String packageName;
	public String time;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
