package io.openfront.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String BAZAAR_RSA_PUBLIC_KEY = "";

  public static final String APPLICATION_ID = "ir.empireland.myket";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "myket";

  public static final String MYKET_RSA_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCdNMFMZsxxRNVCakHzrSBUjrDziu5HrgWDdfPWXzmV742YF+i0h9IhPdk7Wz5bn8J9R9MW76wg4FlfFJ8E/oLLt2buyNyzNVotbWvVZ54LdQUUFa1ugZKCnAjbDUN5KnUwzsGvLIX1+uo39CQfoRCcSn27trXeqZB8toip8f1BTwIDAQAB";

  public static final String PAYMENT_CHANNEL = "myket";

  public static final int VERSION_CODE = 25;

  public static final String VERSION_NAME = "1.4.7";
}
