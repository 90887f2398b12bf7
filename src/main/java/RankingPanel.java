/*
 * Draws a paged ranking table inside the shop screen from text holding "score|name|#|" records.
 * setRankingData stores the layout, parses the text through loadRows, and works out how many rows
 * fit on a page. loadRows keeps at most ten rows and shortens long names with "...". On each paint
 * call, the panel reads the shared key bits to change page, then draws the column headers, the
 * visible rows, the page arrows and a border, all shifted by the shop's offsetX and offsetY.
 */
import javax.microedition.lcdui.Graphics;

class RankingPanel {
	private final ShopScreen shop;
	String ranking;
	String[] rowScores;
	String[] rowNames;
	int rowsPerPage;
	int pageIndex;
	int pageCount;
	int x;
	int y;
	int width;
	int height;
	int colRankX;
	int colRankWidth;
	int colScoreX;
	int colScoreWidth;
	int colNameX;
	int colNameWidth;
	int rowGap;

	public RankingPanel(ShopScreen owner, String text) {
		this.shop = owner;
		// Default layout: the panel sits at x 0, one line down, is 240 wide and is three lines
		// shorter than the screen. The rank column is at 10 (30 wide), score at 60 (45 wide), name
		// at 118 (108 wide), with 1 pixel between rows.
		this.setRankingData(text, 0, owner.fontHeight, 240, owner.screenHeight - owner.fontHeight * 3, 10, 30, 60, 45,
				118, 108, 1);
	}

	public void setRankingData(String text, int posX, int posY, int panelWidth, int panelHeight, int rankX,
			int rankW, int scoreX, int scoreW, int nameX, int nameW, int spacing) {
		this.ranking = text;
		this.x = posX;
		this.y = posY;
		this.width = panelWidth;
		this.height = panelHeight;
		this.colRankX = rankX;
		this.colRankWidth = rankW;
		this.colScoreX = scoreX;
		this.colScoreWidth = scoreW;
		this.colNameX = nameX;
		this.colNameWidth = nameW;
		this.rowGap = spacing;
		// Both the literal text "null" and an empty string count as no data and give a single
		// page.
		if (!this.ranking.equals("null") && !this.ranking.equals("")) {
			this.loadRows();
			this.pageIndex = 0;
			// One header line plus 18 pixels are reserved, and each row takes a font height plus
			// rowGap. For example, font height 16 and height 272 give (272-16-18)/17 = 14 rows.
			this.rowsPerPage = (this.height - this.shop.fontHeight - 18) / (this.shop.fontHeight + this.rowGap);
			// Whole pages, rounded up. If loadRows found no "|#|" record, rowScores is null and
			// there is one page, as for empty text.
			this.pageCount = this.rowScores == null ? 1 : (this.rowScores.length + this.rowsPerPage - 1) / this.rowsPerPage;
		} else {
			this.pageIndex = 0;
			this.pageCount = 1;
		}
	}

	/**
	 * Parses records shaped "a|b|#|". The text before the first "|" goes to rowScores and the rest
	 * goes to rowNames. At most 10 records are read.
	 */
	public void loadRows() {
		String[] scoreBuf = new String[10];
		String[] nameBuf = new String[10];
		int start = 0;
		int loaded = 0;
		boolean hasMore = true;
		// Each pass takes one record, and start then moves past its "|#|". So "120|Ann|#|95|Bo|#|"
		// yields scores 120 and 95 with names Ann and Bo. Text after the last "|#|" is ignored.
		while (hasMore && -1 != this.ranking.indexOf("|#|", start)) {
			int sep = this.ranking.indexOf("|", start);
			int end = this.ranking.indexOf("|#|", start);
			scoreBuf[loaded] = this.ranking.substring(start, sep);
			nameBuf[loaded] = this.ranking.substring(sep + 1, end);
			// A name wider than the column is cut at the first prefix that no longer fits once
			// "..." is added, and the kept part is one character shorter. A name whose first
			// character already overflows becomes just "...".
			if (this.shop.font.stringWidth(nameBuf[loaded]) > this.colNameWidth) {
				for (int k = 0; k < nameBuf[loaded].length(); ++k) {
					if (this.shop.font.stringWidth(
							nameBuf[loaded].substring(0, k + 1) + "...") > this.colNameWidth) {
						nameBuf[loaded] = nameBuf[loaded].substring(0, k)
								+ "...";
						break;
					}
				}
			}
			++loaded;
			start = end + 3;
			if (loaded >= 10) {
				hasMore = false;
			}
		}
		// With no records, rowScores is null and the panel says there is no ranking.
		this.rowScores = null;
		this.rowNames = null;
		if (loaded > 0) {
			this.rowScores = new String[loaded];
			this.rowNames = new String[loaded];
			System.arraycopy(scoreBuf, 0, this.rowScores, 0, loaded);
			System.arraycopy(nameBuf, 0, this.rowNames, 0, loaded);
		}
		System.gc();
	}

	/**
	 * After clear, paint shows the no-ranking message, because rowScores is null.
	 */
	public void clear() {
		this.ranking = null;
		this.rowScores = null;
		this.rowNames = null;
		System.gc();
	}

	public void paint(Graphics g) {
		// Bit 8 (up) pages back and bit 16 (down) pages forward. Each bit is consumed, so one
		// press moves one page, and the index stays within 0..pageCount-1.
		if (RmsUtil.consumeKey(8, true)) {
			this.pageIndex = --this.pageIndex < 0 ? 0 : this.pageIndex;
		}
		if (RmsUtil.consumeKey(16, true)) {
			this.pageIndex = ++this.pageIndex > this.pageCount - 1 ? this.pageCount - 1 : this.pageIndex;
		}
		g.setColor(255, 255, 255);
		// Headers are centred in their columns with anchor 36, which is bottom-left, so y is their
		// bottom edge one line below the panel top.
		g.drawString("Hạng",
				this.shop.offsetX + (this.x + this.colRankX
						+ (this.colRankWidth
								- this.shop.font.stringWidth("Hạng")) / 2),
				this.shop.offsetY + (this.y + this.shop.fontHeight), 36);
		g.drawString("Điểm",
				this.shop.offsetX + (this.x + this.colScoreX
						+ (this.colScoreWidth
								- this.shop.font.stringWidth("Điểm")) / 2),
				this.shop.offsetY + (this.y + this.shop.fontHeight), 36);
		g.drawString("QQ昵称",
				this.shop.offsetX + (this.x + this.colNameX
						+ (this.colNameWidth
								- this.shop.font.stringWidth("QQ昵称")) / 2),
				this.shop.offsetY + (this.y + this.shop.fontHeight), 36);
		if (this.rowScores != null) {
			for (int row = 0; row < this.rowsPerPage; ++row) {
				// On the last page, slots past the final row are left blank.
				if (row + this.pageIndex * this.rowsPerPage >= this.rowScores.length) {
					continue;
				}
				// The rank number's right edge sits where a centred "1" would end, so one-digit
				// and two-digit ranks line up on the right.
				g.drawString(
						"" + (row + this.pageIndex * this.rowsPerPage + 1),
						this.shop.offsetX
								+ (this.x
										+ this.colRankX
										+ (this.colRankWidth + this.shop.font
												.stringWidth("1")) / 2 - this.shop.font
										.stringWidth("" + (row + this.pageIndex
												* this.rowsPerPage + 1))),
						this.shop.offsetY
								+ (this.y + (this.shop.fontHeight << 1) + 9 + (this.shop.fontHeight + this.rowGap)
										* row), 36);
				// rowScores goes under the "Điểm" column, right-aligned the same way.
				g.drawString(this.rowScores[row + this.pageIndex * this.rowsPerPage],
						this.shop.offsetX + (this.x + this.colScoreX
								+ (this.colScoreWidth + this.shop.font
										.stringWidth("Điểm")) / 2 - this.shop.font
								.stringWidth(this.rowScores[row + this.pageIndex
										* this.rowsPerPage])),
						this.shop.offsetY + (this.y + (this.shop.fontHeight << 1) + 9
								+ (this.shop.fontHeight + this.rowGap) * row),
						36);
				// rowNames goes left-aligned in the name column.
				g.drawString(this.rowNames[row + this.pageIndex * this.rowsPerPage],
						this.shop.offsetX + (this.x + this.colNameX),
						this.shop.offsetY + (this.y + (this.shop.fontHeight << 1) + 9
								+ (this.shop.fontHeight + this.rowGap) * row),
						36);
			}
			// Arrows are 9 pixels wide, so (width-9)/2 centres them. The up arrow sits one line
			// below the top and the down arrow 9 pixels above the bottom.
			this.drawPageArrows(g, this.pageIndex, this.pageCount, (this.width - 9) / 2, this.shop.fontHeight, this.height - 9);
		} else {
			g.drawString("Chưa có bảng xếp hạng",
					this.shop.offsetX + (this.x + (this.width - this.shop.font
							.stringWidth("Chưa có bảng xếp hạng")) / 2),
					this.shop.offsetY + (this.y + (this.height + this.shop.fontHeight) / 2), 36);
		}
		g.setColor(255, 255, 255);
		// The border is drawn last, over the rows.
		g.drawRect(this.shop.offsetX + this.x,
				this.shop.offsetY + this.y, this.width - 1, this.height);
	}

	/**
	 * Draws an up arrow when an earlier page exists and a down arrow when a later one does. Each
	 * arrow is a 1-pixel tip followed by 2-pixel bars of widths 3, 5, 7 and 9, darkest at the tip.
	 */
	public void drawPageArrows(Graphics g, int page, int pages, int offsetRelX, int topOffset,
			int bottomOffset) {
		int topX;
		int topY;
		int bottomX;
		int bottomY;
		if (page > 0) {
			topX = this.x + offsetRelX;
			topY = this.y + topOffset;
			g.setColor(25, 56, 230);
			g.drawLine(this.shop.offsetX + (topX + 4), this.shop.offsetY + topY,
					this.shop.offsetX + (topX + 4),
					this.shop.offsetY + topY);
			g.fillRect(this.shop.offsetX + (topX + 3),
					this.shop.offsetY + (topY + 1), 3, 2);
			g.setColor(32, 73, 241);
			g.fillRect(this.shop.offsetX + (topX + 2),
					this.shop.offsetY + (topY + 3), 5, 2);
			g.setColor(50, 105, 242);
			g.fillRect(this.shop.offsetX + (topX + 1),
					this.shop.offsetY + (topY + 5), 7, 2);
			g.setColor(76, 144, 241);
			g.fillRect(this.shop.offsetX + topX,
					this.shop.offsetY + (topY + 7), 9, 2);
		}
		if (page < pages - 1) {
			bottomX = this.x + offsetRelX;
			bottomY = this.y + bottomOffset;
			g.setColor(76, 144, 241);
			g.fillRect(this.shop.offsetX + bottomX,
					this.shop.offsetY + bottomY, 9, 2);
			g.setColor(50, 105, 242);
			g.fillRect(this.shop.offsetX + (bottomX + 1),
					this.shop.offsetY + (bottomY + 2), 7, 2);
			g.setColor(32, 73, 241);
			g.fillRect(this.shop.offsetX + (bottomX + 2),
					this.shop.offsetY + (bottomY + 4), 5, 2);
			g.setColor(25, 56, 230);
			g.fillRect(this.shop.offsetX + (bottomX + 3),
					this.shop.offsetY + (bottomY + 6), 3, 2);
			g.drawLine(this.shop.offsetX + (bottomX + 4),
					this.shop.offsetY + (bottomY + 8),
					this.shop.offsetX + (bottomX + 4),
					this.shop.offsetY + (bottomY + 8));
		}
	}
}
