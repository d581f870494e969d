package app.camera.util.prefs;

/**
 * One choice of a list control: a label and an icon, stored under its value.
 */
public class ListItem {

    /**
     * Tells the owner of a list which item was chosen, and whether it may be.
     */
    public interface ItemCallback {
        boolean isLocked(ListItem item, int count);

        void selectItem(ListItem item);

        void showLock(ListItem item);
    }

    public interface ListItemListener {
        boolean onItemLongClick(ListItem item, int position);

        void onItemDismissed(ListItem item);

        void onItemClick(ListItem item);
    }

    public String label;
    public String value;
    public int iconRes;
    public int position;

    public ListItem(String label, int iconRes) {
        this.label = label;
        this.iconRes = iconRes;
    }
}
