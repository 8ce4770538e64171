package cn.talrozo;

/**
 * Mutable holder for one advertised app: the ad id, token and expcount that are reported on
 * completion, the package name used to detect install and launch, the download file name, and the
 * trial minutes.
 */
class TalrozoAdvs {

	private String token;
	private String aid;
	private String packageName;
	private String appname;
	private String expcount;
	/**
	 * Required trial minutes. A value of 0 makes the download task show a
	 * register-and-run-two-minutes hint instead.
	 */
	private int exp;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	protected String getAid() {
		return aid;
	}

	protected void setAid(String aid) {
		this.aid = aid;
	}

	protected String getPackageName() {
		return packageName;
	}

	protected void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	protected String getAppname() {
		return appname;
	}

	protected void setAppname(String appname) {
		this.appname = appname;
	}

	public String getExpcount() {
		return expcount;
	}

	public void setExpcount(String expcount) {
		this.expcount = expcount;
	}

	public int getExp() {
		return exp;
	}

	public void setExp(int exp) {
		this.exp = exp;
	}

}
