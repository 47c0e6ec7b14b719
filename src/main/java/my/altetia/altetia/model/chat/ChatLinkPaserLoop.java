/*
 * Immutable pair of a bold flag and an int index, set once by the constructor and then only read.
 */
package my.altetia.altetia.model.chat;

public class ChatLinkPaserLoop {
    private boolean bold;
    private int index;

    public ChatLinkPaserLoop(boolean bold, int index) {
        super();
        this.bold = bold;
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public boolean isBold() {
        return bold;
    }
}
