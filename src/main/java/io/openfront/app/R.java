package io.openfront.app;

public final class R {
  private R() {}
  public static final class color {
    private color() {}

    public static int colorAccent=0x7f05002f;

    public static int colorPrimary=0x7f050030;

    public static int colorPrimaryDark=0x7f050031;

    public static int ic_launcher_background=0x7f050062;

    public static int splash_background=0x7f050302;
  }

  public static final class drawable {
    private drawable() {}

    public static int ic_launcher_background=0x7f070095;

    public static int ic_launcher_foreground=0x7f070096;

    public static int splash=0x7f0700eb;

    public static int splash_logo=0x7f0700ec;
  }

  public static final class layout {
    private layout() {}

    public static int activity_main=0x7f0c001d;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher=0x7f0e0000;

    public static int ic_launcher_foreground=0x7f0e0001;

    public static int ic_launcher_round=0x7f0e0002;
  }

  public static final class string {
    private string() {}

    public static int app_name=0x7f10001c;

    public static int custom_url_scheme=0x7f100030;

    public static int package_name=0x7f1000a1;

    public static int title_activity_main=0x7f1000ae;
  }

  public static final class style {
    private style() {}

    public static int AppTheme=0x7f11000b;

    public static int AppTheme_NoActionBar=0x7f11000c;

    public static int AppTheme_NoActionBarLaunch=0x7f11000d;
  }

  public static final class xml {
    private xml() {}

    public static int config=0x7f130000;

    public static int file_paths=0x7f130001;

    public static int network_security_config=0x7f130002;
  }
}
