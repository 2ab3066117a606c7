/*
 * Shows a book stored as byte-coded chapter resources, mostly one byte per glyph. loadChapter
 * reads a whole chapter into pageData, layoutPages wraps it into lines whose start offsets go into
 * pageOffsets, and drawPage with drawLines paints the window of lines from topLine down. Key,
 * pointer and menu-command handlers scroll that window, switch chapters, change font size, mark a
 * byte range for preview, or run a search that scans every chapter through a second stream. The
 * reading position, chapter plus startOffset, is stored in the "Position" record store by
 * saveBookmark and read back by restorePosition. Layout, drawing and search share scratch fields
 * such as cursor, x, y, width, height and count, so each of these methods overwrites what the
 * others left there.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BookReader {
	private Graphics graphics;
	BitmapFont font;
	/**
	 * Bytes of the open chapter; layout starts reading at offset 1, so byte 0 never begins a line.
	 */
	private byte[] pageData;
	/**
	 * Line table indexed from 1: a positive entry is the byte offset where that line starts, a
	 * negative entry marks a later row of an embedded image, and the entry at lineTotal holds
	 * pageData.length so the last line's length can be taken as a difference.
	 */
	private int[] pageOffsets;
	private Image buffer;
	private int[] glyphBuffer;
	private InputStream stream;
	private InputStream searchStream;
	/**
	 * Byte offset that should sit on the top line; layoutPages finds topLine from it and drawLines
	 * refreshes it, so it survives relayout and is what saveBookmark stores.
	 */
	private int startOffset;
	private int page;
	private int chapter;
	/**
	 * Decides where handleBack leaves to: 2 and 6 have their own targets, any other value goes to
	 * App.textScreen.
	 */
	private int mode;
	private int visibleLines;
	int fontSize;
	private int cursor;
	private int lineIndex;
	/**
	 * Index into pageOffsets of the first visible line, kept between 1 and lineTotal -
	 * visibleLines.
	 */
	private int topLine;
	private int lastBreak;
	private int spaceCount;
	private int gapWidth;
	private int gapRemainder;
	/**
	 * byteValue, count, x, y, width, height and drawWidth are scratch values shared by layout,
	 * drawing and search; height and drawWidth also serve as loop counters and row counts.
	 */
	private int byteValue;
	private int count;
	private int x;
	private int y;
	private int width;
	private int height;
	private int drawWidth;
	/**
	 * One past the last laid-out line, which is the index of the pageOffsets sentinel.
	 */
	private int lineTotal;
	private int screenWidth;
	private int screenHeight;
	private int areaWidth;
	private int areaHeight;
	private int[] searchPattern;
	private boolean searching = false;
	/**
	 * Set while a search hit is being shown; drawLines clears it after each redraw, and
	 * drawLoadingBar draws its frame only while it is false.
	 */
	private boolean loading = false;
	private boolean selectingStart;
	private boolean selectingEnd = false;
	/**
	 * Selection bounds are positions one above a byte index, so subtracting 1 gives the pageData
	 * index; selLine and selEndLine track the lines they sit on.
	 */
	private int selStart;
	private int selEnd;
	private int selLine;
	private int selEndLine;
	private int matchOffset;
	private int matchIndex;
	private int matchLen;
	private int patternLength = 0;
	private int pendingFlag = 0;
	/**
	 * screenState chooses the back action and softKeyMode the select action in handleKey; both are
	 * also passed to MenuItem.draw.
	 */
	private int screenState;
	private int softKeyMode;
	/**
	 * End offset of the chapter prefix copied into glyphCodes for the top bar.
	 */
	private int chunkEnd = 0;
	private RepeatingTimer repeater;
	private TextPanel textPanel;
	private SoundPlayer soundPlayer;
	private RequestQueue requestQueue;
	private int[] glyphCodes;
	private boolean dirty = false;

	/**
	 * Sizes the fixed tables: 8192 line-table entries, 256 glyphs per line in glyphBuffer and 1024
	 * prefix codes in glyphCodes; startOffset 1 means the chapter's first byte.
	 */
	public BookReader(Graphics graphics1) {
		this.stream = null;
		this.glyphBuffer = new int[256];
		this.screenWidth = App.screenWidth;
		this.screenHeight = App.screenHeight;
		this.graphics = graphics1;
		this.font = new BitmapFont();
		this.startOffset = 1;
		this.pageOffsets = new int[8192];
		this.repeater = new RepeatingTimer(1000, 1);
		this.textPanel = new TextPanel(this.graphics, 100, 2, true);
		this.screenState = 0;
		this.softKeyMode = 10;
		this.soundPlayer = new SoundPlayer();
		this.requestQueue = new RequestQueue(1000);
		this.glyphCodes = new int[1024];
	}

	/**
	 * Opens chapter pageNum at its first byte with the given return mode and soft-key states; any
	 * exception from loading is swallowed.
	 */
	public final void open(int pageNum, int screen, int state, int softKey) {
		this.mode = screen;
		this.screenState = state;
		this.softKeyMode = softKey;
		try {
			this.page = pageNum;
			this.startOffset = 1;
			this.openChapter(this.page);
		} catch (Exception e) {

		}
	}
	/**
	 * Resets to plain reading and reopens the saved chapter and offset, falling back to chapter 1
	 * at its start unless the store holds exactly two records.
	 */
	public final void restorePosition(int p1, int p2, int p3) {
		mode = 0;
		screenState = 0;
		softKeyMode = 10;
		try {
			startOffset = 1;
			page = 1;
			RecordStoreHelper.open("Position");
			if (RecordStoreHelper.size() == 2) {
				page = Integer.parseInt(RecordStoreHelper.read(1));
				startOffset = Integer.parseInt(RecordStoreHelper.read(2));
			}
			RecordStoreHelper.close();

			openChapter(page);
		} catch (Exception ex) {
			return;
		}
	}

	/**
	 * While loading is still false the icon and a black 48 by 4 track are drawn; each call then
	 * fills the bar in proportion to chapter, e.g. chapter 3 of 10 gives 46 * 3 / 10 = 13 pixels.
	 */
	private void drawLoadingBar() {
		if (!loading) {
			graphics.drawImage(Theme.loadingIcon, (screenWidth - 48) / 2, (screenHeight - 48) / 2, Graphics.TOP | Graphics.LEFT);
			graphics.setColor(0x000000);
			graphics.fillRect((screenWidth - 48) / 2, (screenHeight / 2) + 24, 48, 4);
		}
		graphics.setColor(Theme.highlightColor);
		graphics.fillRect((screenWidth - 48) / 2 + 1, (screenHeight / 2) + 25, (46 * chapter) / App.chapterCount, 2);
		// serviceRepaints waits for the pending repaint, so progress appears while the search loop
		// keeps running on this thread.
		PMM.pageViewer.repaint();
		PMM.pageViewer.serviceRepaints();
	}

	/**
	 * Paints the background and the cached top bar, centres the chapter number at the bottom for
	 * chapters 1 to chapterCount, draws the soft keys, then the text.
	 */
	private void drawPage() {

		this.graphics.drawImage(Theme.backgroundImage, 0, 0, 0);
		this.graphics.drawImage(this.buffer, 0, 0, 0);
		if (this.page > 0 && this.page < App.chapterCount + 1) {
			int pageNum = this.page;
			this.count = -1;
			this.width = 0;
			// Digits are gathered least significant first as glyph codes 162 to 171, leaving count
			// as the index of the last one: chapter 27 gives codes 169, 164 and count 1.
			while (pageNum != 0) {
				int digit = pageNum % 10 + 162;
				this.glyphBuffer[++this.count] = digit;
				this.width += App.bitmapFont.charWidths[digit];
				pageNum /= 10;
			}
			this.x = this.screenWidth / 2 - this.width / 2;
			App.bitmapFont.drawScrolling(this.graphics, this.glyphBuffer, this.count, this.x, this.screenHeight - Theme.barHeight + (Theme.barHeight - App.bitmapFont.lineHeight) / 2, this.width, App.scrollSpeed, false);
		}
		MenuItem.draw(this.graphics, this.screenState, this.softKeyMode);
		this.drawLines();
	}

	/**
	 * Walks pageOffsets from topLine, drawing each text line or image slice inside a clip of the
	 * text area until visibleLines rows are used, then draws the scrollbar.
	 */
	private void drawLines() {
		this.lineIndex = this.topLine;
		this.y = Theme.barHeight;
		this.cursor = 1;
		this.graphics.setClip(Theme.leftMargin, Theme.barHeight, this.areaWidth + Theme.innerMargin, this.areaHeight);
		this.graphics.setColor(Theme.backgroundColor);
		this.graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
		// Refreshing startOffset from the top line keeps the bookmark and later relayouts on the
		// text now shown; a negative image-row entry leaves it unchanged.
		if (this.pageOffsets[this.lineIndex] > 0) {
			this.cursor = this.pageOffsets[this.lineIndex];
			this.startOffset = this.cursor;
		}
		// charIndex counts positions as glyphs are drawn, starting one above the line's first
		// byte, and is compared with the search hit and the selection bounds.
		int charIndex = 1;
		do {
			if (this.pageOffsets[this.lineIndex] > 0) {
				this.cursor = this.pageOffsets[this.lineIndex];
				charIndex = this.cursor;
			}
			// A line that starts with byte 253 or whose entry is negative is an image row; any
			// other line is text.
			if (this.pageData[this.cursor] + 256 == 253 | this.pageOffsets[this.lineIndex] < 0) {
				try {
					// After 253 comes the image number; the image is drawn from its top, clipped
					// to the space left below y and to the area width, and centred horizontally.
					if (this.pageData[this.cursor] + 256 == 253) {
						this.byteValue = this.pageData[++this.cursor];
						if (this.byteValue < 0) {
							this.byteValue += 256;
						}
						Image image = Image.createImage("/ix/i" + this.byteValue + ".bin");
						this.drawWidth = image.getHeight();
						// areaHeight - y + barHeight is the height still free, since y starts at
						// barHeight.
						this.height = this.drawWidth > this.areaHeight - this.y + Theme.barHeight ? this.areaHeight - this.y + Theme.barHeight : this.drawWidth;
						this.drawWidth = this.areaWidth > image.getWidth() ? image.getWidth() : this.areaWidth;
						this.x = (this.areaWidth - this.drawWidth) / 2 + Theme.leftMargin + Theme.innerMargin;
						this.graphics.drawRegion(image, 0, 0, this.drawWidth, this.height, 0, this.x, this.y, 0);
						this.cursor++;
					} else {
						// A negative entry -(n * 1000 + r) names image n and the source row r to
						// resume from, e.g. -3040 resumes image 3 at row 40; only the part below
						// row r is drawn.
						Image image = Image.createImage("/ix/i" + -this.pageOffsets[this.lineIndex] / 1000 + ".bin");
						this.drawWidth = image.getHeight() - -this.pageOffsets[this.lineIndex] % 1000;
						this.height = this.drawWidth > this.areaHeight - this.y + Theme.barHeight ? this.areaHeight - this.y + Theme.barHeight : this.drawWidth;
						this.drawWidth = this.areaWidth > image.getWidth() ? image.getWidth() : this.areaWidth;
						this.x = (this.areaWidth - this.drawWidth) / 2 + Theme.leftMargin + Theme.innerMargin;
						this.graphics.drawRegion(image, 0, -this.pageOffsets[this.lineIndex] % 1000, this.drawWidth, this.height, 0, this.x, this.y, 0);
					}
					// The slice takes height / lineHeight + 1 rows, so lineIndex and y skip past
					// all of them and the loop may end beyond visibleLines.
					this.drawWidth = this.height / this.font.lineHeight + 1;
					this.lineIndex += this.drawWidth;
					this.y += this.drawWidth * this.font.lineHeight;
				} catch (Exception ex2) {
				}
			} else {
				// Text lines are placed from the right edge of the screen minus the left margin,
				// moving left glyph by glyph.
				this.x = this.screenWidth - Theme.leftMargin;
				this.spaceCount = 0;
				// Line length comes from the next table entry, which for the last line is the
				// pageData.length sentinel.
				this.count = this.pageOffsets[this.lineIndex + 1] - this.cursor;
				this.width = 0;
				this.gapWidth = 0;
				this.gapRemainder = 0;
				this.height = 0;
				while (this.count > this.height) {
					this.byteValue = this.pageData[this.cursor++];
					if (this.byteValue < 0) {
						this.byteValue += 256;
					}
					// Code 151 is the word gap, both here and for wrapping in layoutPages.
					if (this.byteValue == 151) {
						this.spaceCount++;
					}
					this.glyphBuffer[this.height] = this.byteValue;
					this.width += this.font.charWidths[this.byteValue];
					this.height++;
				}
				// A wrapped line ends with the 151 it broke at, so when the line has more than one
				// gap and did not end at a 255 byte, that last gap is dropped from the drawn
				// glyphs and the width and the spare width is spread over the rest. E.g. areaWidth
				// 200, width 180 and three gaps give 6 pixels each, gapRemainder 2 adding one more
				// to the first two drawn.
				if (this.spaceCount > 1 && this.byteValue != 255) {
					this.spaceCount--;
					this.count--;
					this.width -= this.font.charWidths[151];
					this.gapWidth = (this.areaWidth - this.width) / this.spaceCount;
					this.gapRemainder = (this.areaWidth - this.width) % this.spaceCount;
				}
				// Reversing the first count codes places the line's last glyph at the right edge
				// first, so moving leftward still shows the codes in stored order from left to
				// right.
				ByteUtil.reverse(this.glyphBuffer, this.glyphBuffer, this.count);
				this.height = 0;
				while (this.count > this.height) {
					// drawWidth keeps the glyph's right edge so a highlight can span from the new
					// x to it.
					this.drawWidth = this.x;
					charIndex++;
					this.x -= this.font.charWidths[this.glyphBuffer[this.height]];
					// While selecting, gaps keep their plain width, matching the unjustified
					// widths offsetForX adds up when mapping a tap.
					if (!(this.selectingStart | this.selectingEnd) && this.glyphBuffer[this.height] == 151) {
						this.x -= this.gapWidth;
						if (this.gapRemainder-- > 0) {
							this.x--;
						}
					}
					// The search hit is highlighted only while loading is set and the hit's
					// chapter is the one shown.
					if (this.loading && this.page == this.chapter && charIndex >= this.matchOffset && charIndex < this.matchOffset + this.patternLength) {
						this.graphics.setColor(Theme.highlightColor);
						this.graphics.fillRect(this.x, this.y, this.drawWidth - this.x, this.font.lineHeight);
					}
					// While picking the start only the single position selStart is marked; while
					// picking the end the whole range selStart to selEnd is.
					if (this.selectingStart) {
						if (charIndex == this.selStart) {
							this.graphics.setColor(Theme.highlightColor);
							this.graphics.fillRect(this.x, this.y, this.drawWidth - this.x, this.font.lineHeight);
						}
					} else if (this.selectingEnd && charIndex >= this.selStart && charIndex <= this.selEnd) {
						this.graphics.setColor(Theme.highlightColor);
						this.graphics.fillRect(this.x, this.y, this.drawWidth - this.x, this.font.lineHeight);
					}
					this.font.drawChar(this.graphics, this.glyphBuffer[this.height], this.x, this.y);
					this.height++;
				}
				this.y += this.font.lineHeight;
				this.lineIndex++;
			}
		} while (this.lineIndex - this.topLine < this.visibleLines);
		// The thumb is sized and placed in proportion to the lines: 10 visible of 40 lines
		// (lineTotal 41) in a 200-pixel area give a 50-pixel thumb, and topLine 11 puts it 50
		// pixels down.
		if (this.visibleLines < this.lineTotal - 1) {
			int thumbLength = this.visibleLines * this.areaHeight / (this.lineTotal - 1);
			int thumbOffset = (this.topLine - 1) * this.areaHeight / (this.lineTotal - 1);
			Scrollbar.draw(this.graphics, thumbLength, thumbOffset);
		}
		// The full clip is restored so later drawing on this Graphics is not confined to the text
		// area.
		this.graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
		PMM.pageViewer.repaint();

		// A search highlight therefore lasts for a single redraw after the hit is shown.
		this.loading = false;
	}

	/**
	 * Rebuilds the line table for the current font and text area, rebuilds the top-bar image from
	 * the chapter's opening bytes, clamps topLine and visibleLines, then redraws the page.
	 */
	private void layoutPages() throws IOException {
		this.buffer = null;
		this.buffer = Image.createImage(this.screenWidth, Theme.barHeight);
		this.buffer.getGraphics().drawRegion(Theme.backgroundImage, 0, 0, this.screenWidth, Theme.barHeight, 0, 0, 0, 0);
		this.areaWidth = Theme.textAreaWidth;
		this.areaHeight = Theme.textAreaHeight;
		this.visibleLines = this.areaHeight / this.font.lineHeight;
		this.lineIndex = 1;
		this.cursor = 1;
		boolean collecting = true;
		do {
			// Each outer pass starts a new line at cursor; the inner loop reads until the line is
			// full, a 255 byte ends it, or an image marker is met.
			this.pageOffsets[this.lineIndex++] = this.cursor;
			this.lastBreak = 0;
			this.count = 0;
			this.width = 0;
			do {
				// topLine ends as the last line on which the byte at startOffset is read, so after
				// a rewrap such as a font change the same text stays at the top.
				if (this.cursor == this.startOffset) {
					this.topLine = this.lineIndex - 1;
				}
				this.count++;
				this.byteValue = this.pageData[this.cursor++];
				if (this.byteValue < 0) {
					this.byteValue += 256;
				}
				if (collecting) {
					// Until collecting stops, every byte read is also copied to glyphCodes at its
					// index minus one.
					this.glyphCodes[this.cursor - 1] = this.byteValue;
				}
				// lastBreak keeps the count just after the latest 151 gap, the place to wrap back
				// to.
				if (this.byteValue == 151) {
					this.lastBreak = this.count;
				} else if (this.byteValue == 253) {
					int imageIndex;
					// The image number byte follows 253 and the marker ends the line; the image's
					// extra rows get negative entries of image number and pixel row, e.g. image 3,
					// lineHeight 20 and height 50 give 3 rows and entries -3020 and -3040.
					// Decoding by / 1000 and % 1000 relies on each row offset staying below 1000.
					if ((imageIndex = this.pageData[this.cursor++]) < 0) {
						imageIndex += 256;
					}
					int imageRows = Image.createImage("/ix/i" + imageIndex + ".bin").getHeight() / this.font.lineHeight + 1;
					this.height = 1;
					while (this.height < imageRows) {
						this.pageOffsets[this.lineIndex++] = -(imageIndex * 1000 + this.height * this.font.lineHeight);
						this.height++;
					}
					break;
				}
				this.width += this.font.charWidths[this.byteValue];
				// When a glyph overflows the width: with no gap on the line that byte is pushed
				// back to start the next line; otherwise cursor rewinds to just after the last
				// gap, e.g. count 10 and lastBreak 6 step back 4 bytes.
				if (this.areaWidth < this.width) {
					if (this.lastBreak == 0) {
						this.cursor--;
						break;
					}
					this.cursor -= this.count - this.lastBreak;
					break;
				}
			} while (this.byteValue != 255);
			// Collecting for the top bar ends after the first line that ends at a 255 byte or past
			// offset 256, and chunkEnd keeps where it stopped.
			if (this.byteValue == 255 || this.cursor > 256) {
				if (collecting) {
					this.chunkEnd = this.cursor;
				}
				collecting = false;
			}
		} while (this.cursor < this.pageData.length - 1);
		// The sentinel after the last line lets drawLines size that line like any other.
		this.lineTotal = this.lineIndex;
		this.pageOffsets[this.lineTotal] = this.pageData.length;
		// Capping visibleLines at the laid-out line count keeps the topLine clamps here and in
		// scrollTo and scrollDown at 1 or more.
		if (this.lineTotal - 1 < this.visibleLines) {
			this.visibleLines = this.lineTotal - 1;
		}
		if (this.topLine + this.visibleLines > this.lineTotal) {
			this.topLine = this.lineTotal - this.visibleLines;
		}
		this.textPanel.clear();
		// The prefix goes into the cached bar image; when drawScrolling returns true the same
		// codes are also handed to textPanel with the bar's rectangle.
		if (App.bitmapFont.drawScrolling(this.buffer.getGraphics(), this.glyphCodes, this.chunkEnd, Theme.barHeight, 0, this.screenWidth - 2 * Theme.barHeight, App.scrollSpeed, true)) {
			this.textPanel
					.setText(this.glyphCodes, this.chunkEnd, new Rect(Theme.barHeight, 0, this.screenWidth - 2 * Theme.barHeight, App.bitmapFont.lineHeight), App.scrollSpeed, Theme.backgroundImage);
		}
		this.drawPage();
	}
	/**
	 * Closes the previous stream, reads the whole resource into pageData with one read sized by
	 * available(), stops the current sound and plays the new chapter's, then lays it out at the
	 * current startOffset.
	 */
	private void loadChapter(int pageNum) throws IOException {
		this.page = pageNum;
		if (this.stream != null) {
			this.stream.close();
			this.stream = null;
		}
		this.stream = new ResourceLoader().openResource(App.chapterPath + pageNum + ".bin");
		this.pageData = null;

		this.pageData = new byte[this.stream.available()];
		this.stream.read(this.pageData);
		this.clearCache();
		this.soundPlayer.playSound(pageNum);
		this.layoutPages();
		this.pendingFlag = 0;
	}

	/**
	 * Back leaves the innermost state first: an active search, then a selection, each just
	 * redrawing; only in plain reading does it save the position for chapters 1 to chapterCount
	 * and leave according to mode.
	 */
	private void handleBack() {
		this.screenState = 0;
		this.softKeyMode = 10;
		if (this.searching) {
			this.searching = false;
			this.drawPage();
			return;
		}
		if (this.selectingStart | this.selectingEnd) {
			this.selectingStart = false;
			this.selectingEnd = false;
			this.drawPage();
			return;
		}
		if (this.page > 0 && this.page <= App.chapterCount) {
			this.saveBookmark();
			this.clearCache();
		}
		this.textPanel.clear();
		switch (this.mode) {
			case 2: {
				PMM.pageViewer.openMenu();
				break;
			}
			case 6: {
				App.optionsScreen.onAction(1);
				break;
			}
			default: {
				App.textScreen.goBack();
				break;
			}
		}
	}
	/**
	 * A second search press continues after the last hit; otherwise control goes to App.keyScreen.
	 */
	private void handleSearch() {
		if (this.searching) {
			this.searchForward();
			return;
		}
		this.clearCache();
		App.keyScreen.onAction(1);
	}

	/**
	 * Steps through three states: none to picking the start at the top line's first position,
	 * start to picking the end one position later, and end to preview, which hands pageData and
	 * the range to App.previewScreen and returns before the relayout.
	 */
	private void toggleSelection() {
		if (this.selectingStart) {
			this.selectingStart = false;
			this.selectingEnd = true;
			this.selEnd = this.selStart + 1;
			this.selEndLine = this.selLine;
			new TextScreen().showText(Strings.endSelectText, true);
		} else if (this.selectingEnd) {
			this.textPanel.clear();
			App.previewScreen.show(ByteUtil.subBytes(this.pageData, this.selStart - 1, this.selEnd), null);
			return;
		} else {
			this.screenState = 11;
			this.softKeyMode = 1;
			this.selectingStart = true;
			this.selStart = this.pageOffsets[this.topLine] + 1;
			this.selLine = this.topLine;
			new TextScreen().showText(Strings.startSelectText, true);
		}
		// The relayout redraws with the new state and keeps startOffset at the top.
		try {
			this.layoutPages();
		} catch (IOException ex) {
		}
	}

	private void openChapter(int pageNum) throws IOException {
		this.searching = false;
		this.loadChapter(pageNum);
		App.setState(1);
	}

	public final void reload() {
		App.setState(1);
		try {
			this.layoutPages();
		} catch (Exception e) {

		}
	}

	private void searchForward() {
		try {
			// drawLoadingBar runs before loading is set, so the icon and track are drawn once per
			// call and later calls in the loop only grow the bar.
			this.drawLoadingBar();
			this.loading = true;
			this.searching = true;
			// matchOffset counts bytes read in the current chapter and restarts at 0 with each
			// chapter; a 0 byte ends a chapter. The loop is left only on a full match or once
			// every chapter is exhausted. A byte that breaks a partial match is tested again as a
			// start instead of a new byte being read.
			boolean retest = false;
			for (; ; ) {
				if (!retest) {
					this.byteValue = this.searchStream.read();
					this.matchOffset++;
				}
				retest = false;
				if (this.byteValue == 0) {
					this.chapter++;
					if (this.chapter <= App.chapterCount) {
						this.searchStream.close();
						this.searchStream = new ResourceLoader().openResource(App.chapterPath + this.chapter + ".bin");
						this.drawLoadingBar();
					}
					this.matchOffset = 0;
				} else if (this.byteValue == this.searchPattern[0]) {
					this.matchIndex = 1;
					this.matchLen = 0;
					// Reads until the whole pattern has been compared, and no byte past it.
					while (this.matchIndex < this.patternLength) {
						this.byteValue = this.searchStream.read();
						this.matchOffset++;
						this.matchLen++;
						// codes in these ranges are skipped while matching
						if (this.byteValue >= 125 && this.byteValue <= 136 || this.byteValue >= 85 && this.byteValue <= 88) {
							continue;
						}
						// Stop at the first mismatch.
						if (this.byteValue != this.searchPattern[this.matchIndex]) {
							break;
						}
						this.matchIndex++;
					}
					if (this.byteValue == 0) {
						this.chapter++;
						if (this.chapter <= App.chapterCount) {
							this.searchStream.close();
							this.searchStream = new ResourceLoader().openResource(App.chapterPath + this.chapter + ".bin");
							this.drawLoadingBar();
						}
						this.matchOffset = 0;
					} else {
						if (this.matchIndex == this.patternLength) {
							break;
						}
						retest = this.byteValue == this.searchPattern[0];
					}
				}
				// chapter passes chapterCount only once the last chapter's 0 byte is read;
				// handleBack then only leaves search mode, since searching is still set.
				if (this.chapter > App.chapterCount) {
					new TextScreen().showText(Strings.notFoundText, true);
					this.handleBack();
					return;
				}
			}
			// Rewind to the first matched byte; matchLen counts the bytes after it. patternLength
			// takes the matched length, skipped codes included, so the highlight covers them;
			// afterwards both move past the hit so the next call resumes after it.
			this.matchOffset -= this.matchLen;
			this.patternLength = this.matchLen + 1;
			// The hit's chapter is loaded only when it is not the one shown.
			if (this.page != this.chapter) {
				this.loadChapter(this.chapter);
			}
			// loadChapter has already redrawn and cleared loading, so it is set again for the
			// redraw that shows the hit.
			this.loading = true;
			// findLineAt returns the index after the line holding the hit and scrollTo subtracts
			// one, so the hit's line becomes the top line.
			this.scrollTo(this.findLineAt(this.matchOffset));
			this.matchOffset += this.matchLen;
			this.patternLength = this.searchPattern.length;
		} catch (Exception e1) {

		}
	}
	/**
	 * Copies the first patternLen codes, restarts the scan at chapter 1 with the offset reset,
	 * switches to search soft keys and looks for the first hit.
	 */
	public final void startSearch(int[] pattern, int patternLen, int mode) {
		App.setState(1);
		this.mode = mode;
		this.searchPattern = null;
		this.searchPattern = new int[patternLen];
		System.arraycopy(pattern, 0, this.searchPattern, 0, patternLen);

		// Closing an older stream throws when none was opened yet; that is ignored.
		try {
			this.searchStream.close();
		} catch (Exception ex2) {
		}
		this.searchStream = new ResourceLoader().openResource(App.chapterPath + "1.bin");
		this.chapter = 1;
		this.matchOffset = 0;
		this.patternLength = patternLen;
		this.screenState = 5;
		this.softKeyMode = 4;
		try {
			this.searchForward();
		} catch (Exception ex1) {
		}
	}

	/**
	 * Moves the bound being picked one position up; shrinkSelection below moves it one down.
	 */
	private void extendSelection() {
		if (this.selectingStart) {
			this.selStart++;
		} else if (this.selectingEnd) {
			this.selEnd++;
		}
		this.drawLines();
	}

	private void shrinkSelection() {
		if (this.selectingStart) {
			this.selStart--;
		} else if (this.selectingEnd) {
			this.selEnd--;
		}
		this.drawLines();
	}

	/**
	 * Returns the first line index whose entry exceeds targetOffset, one past the line holding it,
	 * at most lineTotal; negative image-row entries never exceed it and are passed over. E.g.
	 * entries 1, 30, 62 and target 40 return 3.
	 */
	private int findLineAt(int targetOffset) {
		int lineIdx;
		for (lineIdx = 0; targetOffset >= this.pageOffsets[++lineIdx] && lineIdx < this.lineTotal; ) {
		}
		return lineIdx;
	}

	/**
	 * Puts line lineIdx - 1 at the top, clamped to 1 and to lineTotal - visibleLines, records its
	 * offset as startOffset and redraws.
	 */
	private void scrollTo(int lineIdx) {
		this.topLine = lineIdx - 1;
		if (this.topLine <= 0) {
			this.topLine = 1;
		}
		if (this.topLine + this.visibleLines > this.lineTotal) {
			this.topLine = this.lineTotal - this.visibleLines;
		}
		this.startOffset = this.pageOffsets[this.topLine];
		this.drawLines();
	}

	public final void scrollUp(int lines) {
		this.topLine -= lines;
		if (this.topLine <= 0) {
			this.topLine = 1;
		}
		this.drawLines();
	}

	/**
	 * Stops once the last line reaches the bottom of the window.
	 */
	public final void scrollDown(int lines) {
		this.topLine += lines;
		if (this.topLine + this.visibleLines > this.lineTotal) {
			this.topLine = this.lineTotal - this.visibleLines;
		}
		this.drawLines();
	}

	/**
	 * Maps a tap in the text area to a position: the row gives the line, then its bytes are walked
	 * from the right edge subtracting plain glyph widths until the edge passes touchX, returning
	 * one past the byte under the tap. Taps outside return fallbackOffset.
	 */
	private int offsetForX(int fallbackOffset, int touchX, int touchY) {
		int currentOffset;
		if (new Rect(Theme.leftMargin + Theme.innerMargin, Theme.barHeight, this.areaWidth, this.areaHeight).contains(touchX, touchY)) {
			int lineIdx = this.topLine + (touchY - Theme.barHeight) / this.font.lineHeight;
			currentOffset = this.pageOffsets[lineIdx];
			int lineX = this.screenWidth - Theme.leftMargin;
			int code;
			do {
				if ((code = this.pageData[currentOffset++]) < 0) {
					code += 256;
				}
			} while ((lineX -= this.font.charWidths[code]) > touchX);
		} else {
			currentOffset = fallbackOffset;
		}
		return currentOffset;
	}

	private void pageUp() {
		this.scrollUp(this.visibleLines);
	}

	private void pageDown() {
		this.scrollDown(this.visibleLines);
	}

	/**
	 * Moves to the next chapter at its first byte; load failures are ignored and the lines are
	 * redrawn either way.
	 */
	private void nextChapter() {
		if (this.page < App.chapterCount && this.page >= 0) {
			this.startOffset = 1;
			try {
				this.loadChapter(++this.page);
			} catch (Exception ex) {
			}
		}
		this.drawLines();
	}

	/**
	 * Steps back one chapter, which from chapter 1 reaches chapter 0; like nextChapter it starts
	 * at the first byte and redraws even if loading fails.
	 */
	private void previousChapter() {
		if (this.page > 0 && this.page <= App.chapterCount) {
			this.startOffset = 1;
			try {
				this.loadChapter(--this.page);
			} catch (Exception ex) {
			}
		}
		this.drawLines();
	}

	/**
	 * The checks are separate ifs, so one press can match both a key code and a game action; only
	 * # and FIRE return early.
	 */
	public final void onKey(int keyCode, int keyAction) throws IOException {
		if (keyAction == Canvas.UP) {
			if (this.selectingStart | this.selectingEnd) {
				if (this.selectingStart) {
					// Moving the start marker up a line subtracts that line's length, e.g. lines
					// starting at 100 and 130 take selStart back 30 when selLine moves to the
					// first.
					if (this.selLine > 0) {
						this.selLine--;
						this.selStart -= this.pageOffsets[this.selLine + 1] - this.pageOffsets[this.selLine];
					}
					// The view scrolls to keep the start marker in the lower half, and the end
					// marker at least two lines from the edge it moves toward.
					if (this.selLine < this.topLine + this.visibleLines / 2) {
						this.scrollUp(1);
					}
				} else if (this.selectingEnd) {
					if (this.selEndLine > 0) {
						this.selEndLine--;
						this.selEnd -= this.pageOffsets[this.selEndLine + 1] - this.pageOffsets[this.selEndLine];
					}
					if (this.selEndLine < this.topLine + 2) {
						this.scrollUp(1);
					}
				}
				this.drawLines();
			} else {
				this.scrollUp(1);
			}
		}
		if (keyAction == Canvas.DOWN) {
			if (this.selectingStart | this.selectingEnd) {
				if (this.selectingStart) {
					if (this.selLine < this.lineTotal) {
						this.selLine++;
						this.selStart += this.pageOffsets[this.selLine] - this.pageOffsets[this.selLine - 1];
					}
					if (this.selLine > this.topLine + this.visibleLines / 2) {
						this.scrollDown(1);
					}
				} else if (this.selectingEnd) {
					if (this.selEndLine < this.lineTotal) {
						this.selEndLine++;
						this.selEnd += this.pageOffsets[this.selEndLine] - this.pageOffsets[this.selEndLine - 1];
					}
					if (this.selEndLine > this.topLine + this.visibleLines - 2) {
						this.scrollDown(1);
					}
				}
				this.drawLines();
			} else {
				this.scrollDown(1);
			}
		}
		if (keyAction == Canvas.RIGHT) {
			if (this.selectingStart | this.selectingEnd) {
				this.shrinkSelection();
			} else {
				this.nextChapter();
			}
		}
		if (keyAction == Canvas.LEFT) {
			if (this.selectingStart | this.selectingEnd) {
				this.extendSelection();
			} else {
				this.previousChapter();
			}
		}
		if (keyCode == Canvas.KEY_NUM9) {
			this.pageDown();
		}
		if (keyCode == Canvas.KEY_NUM3) {
			this.pageUp();
		}
		if (keyCode == Canvas.KEY_NUM1) {
			this.cycleFontSize();
		}
		if (keyCode == Canvas.KEY_NUM7) {
			App.reloadResources();
			this.layoutPages();
		}
		// The position is saved before jumping to App.firstChapter, which opens at its first byte.
		if (keyCode == Canvas.KEY_NUM0) {
			this.saveBookmark();
			this.startOffset = 1;
			this.loadChapter(App.firstChapter);
		}
		if (keyCode == Canvas.KEY_POUND) {
			App.optionsScreen.onAction(1);
			return;
		}
		if (keyAction == Canvas.FIRE) {
			if (this.page > 0 && this.page <= App.chapterCount) {
				this.saveBookmark();
			}
			this.textPanel.clear();
			App.textScreen.goBack();
			return;
		}
		// * and select keys run the select action, back keys, codes below -5 and -99998 the back
		// action, and -99999 counts as select only when softKeyMode is 10.
		if (keyCode == Canvas.KEY_STAR | MenuItem.isSelectKey(keyCode)) {
			this.handleKey(1);
		} else if (MenuItem.isBackKey(keyCode) | keyCode < -5 | keyCode == -99998) {
			this.handleKey(0);
		} else if (keyCode == -99999 && this.softKeyMode == 10) {
			this.handleKey(1);
		}
	}
	/**
	 * Stores the chapter in record 1 and startOffset in record 2, overwriting when both exist and
	 * appending otherwise; restorePosition reads the same order.
	 */
	private void saveBookmark() {
		RecordStoreHelper.open("Position");
		if (RecordStoreHelper.size() == 2) {
			RecordStoreHelper.write(Integer.toString(this.page), 1);
			RecordStoreHelper.write(Integer.toString(this.startOffset), 2);
		} else {
			RecordStoreHelper.append(Integer.toString(this.page));
			RecordStoreHelper.append(Integer.toString(this.startOffset));
		}
		RecordStoreHelper.close();
	}
	/**
	 * Cycles 1 to App.maxFontSize and back to 1, loads that font and relays out with startOffset
	 * keeping the same text on top.
	 */
	private void cycleFontSize() {
		if (this.fontSize == App.maxFontSize) {
			this.fontSize = 1;
		} else {
			this.fontSize++;
		}
		try {
			this.visibleLines = this.font.loadFont(this.fontSize);
			this.layoutPages();
		} catch (Exception ex2) {
		}
	}

	private void clearCache() {
		this.soundPlayer.stop();
		this.dirty = false;
	}

	/**
	 * Runs an entry of the menu built in handleKey; ids 2 to 7 match the ids given to its items.
	 */
	public final void onCommand(int cmdId) {
		App.setState(1);
		switch(cmdId) {
			case 2: { // 选择
				this.toggleSelection();
				break;
			}
			case 3: { // 搜索
				this.handleSearch();
				break;
			}
			case 4: {
				this.cycleFontSize();
				break;
			}
			case 5: {
				App.reloadResources();
				try {
					this.layoutPages();
				} catch (IOException ex1) {
				}

				break;
			}
			case 6: {
				clearCache();
				App.optionsScreen.onAction(1);
				break;
			}
			case 7: {
				clearCache();
				this.saveBookmark();
				App.showMenu();
				break;
			}
			default: {
				break;
			}
		}
		return;
	}
	/**
	 * type 0 is the back action, chosen by screenState; type 1 is the select action, chosen by
	 * softKeyMode.
	 */
	private void handleKey(int type) {
		if (type == 0) {
			switch (this.screenState) {
				case 0: // 正常状态
				case 5: // 搜索状态
				case 11: { // 选择状态
					this.handleBack();
					break;
				}
				case 7: {
					App.showMenu();

					break;
				}
				default: // 其他状态
					break;
			}
		} else if (type == 1) {
			switch (this.softKeyMode) {
				case 6: {
					PMM.pageViewer.openParent();
					break;
				}
				case 1: {
					this.toggleSelection();
					break;
				}
				case 4: {
					this.handleSearch();

					break;
				}
				// In reading mode the select action builds a six-item menu drawn over a screenshot
				// of the page.
				case 10: {
					this.textPanel.clear();
					MenuScreen menu = App.menuScreen;
					try {
						menu.state = 1;
						menu.layout();
						menu.itemCount = 6;
						menu.items = null;
						menu.items = new MenuItem[menu.itemCount + 1];
						// Items fill indices 1 to 6, index 0 staying empty, with ids 2 to 7 that
						// onCommand handles.
						for (int itemIndex = 1; itemIndex <= menu.itemCount; itemIndex++) {
							menu.items[itemIndex] = new MenuItem(Strings.menuLabels[itemIndex - 1].length + 1);
							menu.items[itemIndex].label = Strings.menuLabels[itemIndex - 1];
							menu.items[itemIndex].id = itemIndex + 1;
						}
						menu.buffer = null;
						menu.buffer = Image.createImage(App.screenWidth, App.screenHeight);
						Graphics graphics = menu.buffer.getGraphics();
						graphics.drawImage(App.getScreenshot(), 0, 0, 0);
						graphics.drawRegion(Theme.backgroundImage, 0, App.screenHeight - Theme.barHeight, App.screenWidth, Theme.barHeight, 0, 0, App.screenHeight - Theme.barHeight, 0);
						// A highlighted rounded frame surrounds the central half of the screen: at
						// width 240 the margin is 4, so the frame starts at x 56 and is 128 wide.
						int margin = App.screenWidth / 50;
						graphics.setColor(Theme.highlightColor);
						graphics.fillRoundRect(App.screenWidth / 4 - margin, App.screenHeight / 4 - margin, App.screenWidth / 2 + margin * 2, App.screenHeight / 2 + margin * 2, margin, margin);
						graphics.setColor(Theme.backgroundColor);
						graphics.fillRoundRect(menu.menuX, menu.menuY, menu.menuWidth, menu.menuHeight, margin, margin);
					} finally {
						// finish runs in finally, so the menu is completed even if building the
						// image throws.
						menu.finish();
					}
					break;
				}
				default:
					break;
			}
		}
	}

	/**
	 * Any pointer event first stops the repeat timer; event 1 is a tap, and 3 to 8 map to paging,
	 * chapter or selection moves, reload and font size.
	 */
	public final void onPointer(int eventType, int x, int y) {
		if (this.repeater.running) {
			this.repeater.stop();
		}
		switch (eventType) {
			case 1:
				try {
					// During selection a tap inside the text area moves the bound being picked to
					// the tapped position and its line.
					if ((this.selectingStart | this.selectingEnd) && new Rect(Theme.leftMargin + Theme.innerMargin, Theme.barHeight, this.areaWidth, this.areaHeight).contains(x, y)) {
						if (this.selectingStart) {
							this.selStart = this.offsetForX(this.selStart, x, y);
							this.selLine = this.findLineAt(this.selStart);
							this.drawLines();
						} else if (this.selectingEnd) {
							this.selEnd = this.offsetForX(this.selEnd, x, y);
							this.selEndLine = this.findLineAt(this.selEnd);
							this.drawLines();
						}
					}
					if (Scrollbar.contains(x, y)) {
						this.scrollTo((y - Theme.barHeight) * this.lineTotal / this.areaHeight);
						return;
					}
					this.handleKey(MenuItem.keyAt(x, y));
					return;
				} catch (Exception ex6) {
				}
				break;
			case 2:
				break;
			case 3:
				this.pageDown();
				return;
			case 4:
				this.pageUp();
				return;
			case 5:
				if (this.selectingStart | this.selectingEnd) {
					this.extendSelection();
				} else {
					this.previousChapter();
				}
				return;
			case 6:
				if (this.selectingStart | this.selectingEnd) {
					this.shrinkSelection();
				} else {
					this.nextChapter();
				}
				return;
			case 7: // 刷新
				App.reloadResources();
				try {
					this.layoutPages();
				} catch (IOException ex1) {
				}
				return;
			case 8: // 字体大小
				this.cycleFontSize();
				return;
			case 9:
				return;
			default:
				return;
		}
		// Only event 2, or a tap whose handling threw, reaches here; a press in the lower half
		// starts the repeater with 1, in the upper half with 0.
		if (Theme.contains(x, y)) {
			if (y > this.screenHeight / 2) {
				this.repeater.start((byte) 1);
			} else {
				this.repeater.start((byte) 0);
			}
		}
	}

	/**
	 * Builds an instance with only field initializers applied; graphics, font, tables and helpers
	 * stay null.
	 */
	public BookReader() {
	}

	/**
	 * Blends fg over bg with the low 8 bits of alpha as weight, two channels per multiply: red and
	 * blue in the 0x00FF00FF lanes, alpha and green after a shift of 8.
	 */
	public static int blendColor(int fg, int bg, int alpha) {
		int alphaLo = alpha & 255;
		int alphaHi = 255 - alphaLo;
		// Each lane's weighted sum is at most 255 * 255 = 65025, below 65536, so lanes never carry
		// into each other, and >>> keeps the top byte from sign-extending. E.g. white over black
		// at alpha 128 gives 0x7F7F7F7F.
		return (fg & 0x00FF00FF) * alphaLo + (bg & 0x00FF00FF) * alphaHi >> 8 & 0x00FF00FF | (fg >>> 8 & 0x00FF00FF) * alphaLo + (bg >>> 8 & 0x00FF00FF) * alphaHi & 0xFF00FF00;
	}
}
