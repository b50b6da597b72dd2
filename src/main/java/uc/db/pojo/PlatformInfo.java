package uc.db.pojo;

/**
 * The login/pay platform the game runs on, as the game asks for it (name, SDK type, version).
 */
public class PlatformInfo {

	private String name;
	private int sdkType;
	private String version;

	public PlatformInfo(String name, int sdkType, String version) {
		this.name = name;
		this.sdkType = sdkType;
		this.version = version;
	}

	public String getName() {
		return name;
	}

	public int getSdkType() {
		return sdkType;
	}

	public String getVersion() {
		return version;
	}
}
