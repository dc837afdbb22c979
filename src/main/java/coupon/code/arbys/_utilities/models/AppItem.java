package coupon.code.arbys._utilities.models;

/**
 * Entry of the remote "apps" list. id is the preference key prefix, such as "app_03".
 */
public class AppItem {

    private String id;
    private String name;
    private String icon;
    private String url;

    public AppItem() {

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
