package br.velritix.interfaces;

/**
 * It is used to perform something in the click an item
 */
public interface OnItemClickListener {

    /**
     * Called when an item is clicked, passing the position and the title
     *
     * @param position clicked
     * @param title of item
     */
    void onItemClick(int position, String title);

}
