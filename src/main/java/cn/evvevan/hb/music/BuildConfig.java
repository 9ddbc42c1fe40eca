package cn.evvevan.hb.music;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cn.evvevan.hb.music";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 800003010;
  public static final String VERSION_NAME = "8.3.1";
}
