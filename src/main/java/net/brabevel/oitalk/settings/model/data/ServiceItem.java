package net.brabevel.oitalk.settings.model.data;

/**
 * One cell of the service grid on the settings screen: which service it opens, its label and its
 * icon.
 */
public class ServiceItem {
    private ServiceType type;
    private String label;
    private int resId;

    public ServiceItem(ServiceType type, String label, int resId) {
        this.type = type;
        this.label = label;
        this.resId = resId;
    }

    public ServiceType getType() { return this.type; }

    public String getLabel() { return this.label; }

    public int getResId() { return this.resId; }
}
