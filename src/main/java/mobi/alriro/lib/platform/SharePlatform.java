package mobi.alriro.lib.platform;

/** A share target; each names the package of its app (null for none in particular). */
public enum SharePlatform {
    YOUTUBE("com.google.android.youtube"),
    INSTAGRAM("com.instagram.android"),
    WEIBO("com.sina.weibo"),
    WECHAT("com.tencent.mm"),
    YOUKU("com.youku.phone"),
    WHATSAPP("com.whatsapp");

    private final String packageName;

    SharePlatform(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
