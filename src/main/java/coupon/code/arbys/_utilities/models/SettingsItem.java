package coupon.code.arbys._utilities.models;

/**
 * Entry of the remote "settings" list, stored in preferences as name = value.
 */
public class SettingsItem {

    private String name;
    private String value;

    public SettingsItem() {

    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
