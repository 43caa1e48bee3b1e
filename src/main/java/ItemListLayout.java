/*
 * Sizes a vertical menu from its labels: the width is the widest label plus 4 pixels, the height
 * is one font line per label, and topY puts the block against the screen bottom; e.g. 3 lines of
 * 16 px on a 320 px screen give topY 272.
 */
import javax.microedition.lcdui.Font;

public final class ItemListLayout {
	int fillColor=0xFFFFFF;
	int selectedTextColor=0xEEEEEE;
	int highlightColor=0x00599F;
	int itemWidth;
	int totalHeight;
	int topY;
	Font font=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_MEDIUM);
        int lineHeight=font.getHeight();
	String[] items;
	int selectedIndex=0;

    public ItemListLayout(String[] items, int screenHeight) {
		itemWidth=font.stringWidth(items[0]);
		for (int i=1;i<items.length;i++) {
			if (itemWidth<font.stringWidth(items[i]))
				itemWidth=font.stringWidth(items[i]);
	    }
		this.items=items;
		itemWidth+=4;
		totalHeight=items.length*lineHeight;
		topY=screenHeight-totalHeight;
	}
}
