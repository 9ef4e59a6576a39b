/*
 * Draws the board behind a level: checkered floor tiles for each visible grid cell, and border
 * pieces in the empty cells around them, all cut from one texture sheet. setup sizes the tiles
 * from a config widget's width. loadSheet then loads the texture, buildFrames slices 34 frames out
 * of it, and buildSprites turns the grid into a list of frame-and-position entries that draw
 * replays. The order matters because buildSprites reads the frames and the sizes. refresh repeats
 * the sizing and both builds.
 */
package com.solvelix.adventuresmash;

class TileBoard extends Widget {
    /**
     * Pixel position of the first real grid cell, past the padding cell; set by buildSprites.
     */
    float originX;
    float originY;
    int levelId;
    Widget2 level;
    /**
     * boardSize and borderSize are in sheet pixels; tileSize and scaledBorder are their on-screen
     * sizes, whole numbers held in floats.
     */
    int boardSize;
    int borderSize;
    float tileSize;
    float scaledBorder;
    Level grid;
    SpriteFrame[] frames;
    String sheetName;
    Texture sheet;
    /**
     * Draw list rebuilt by buildSprites; each entry pairs a frame with a cell's top-left corner.
     */
    EntryStack sprites;

    public TileBoard() {
        originX = 0;
        originY = 0;
        levelId = 0;
        level = null;
        boardSize = 0;
        borderSize = 0;
        tileSize = 0;
        scaledBorder = 0;
        grid = null;
        frames = new SpriteFrame[0];
        sheetName = "";
        sheet = null;
        sprites = new EntryStack().init();
    }

    public static TileBoard create(Widget cc, int t, Widget2 l, Widget2 cfg, String sheet, Level p, int br, int bs) {
        TileBoard tb = StringUtils.cast(TileBoard.class, createPooled());
        tb.setup(cc, t, l, cfg, sheet, p, br, bs);
        return tb;
    }

    public static Object createPooled() {
        ObjectPool pool = PooledObject.poolAt(200);
        if (pool.size() > 0) {
            return pool.pop();
        }
        return new TileBoard().setLayer(200);
    }

    // It only draws: a finger on it goes to the widget it draws for (the editor's GameBoard).
    @Override
    public boolean isTouchable(float x, float y) {
        return false;
    }

    public final float getOriginX() {
        return originX;
    }

    public final int setup(Widget cc, int t, Widget2 l, Widget2 cfg, String sheetPath, Level p, int br, int bs) {
        initWidget(cc, t, l, 0, 0, 1, 1, 0, 0, 1, 16777215);
        this.relayout(l, cc, null);
        // The id is kept so refresh can find the config widget again in the layout tree.
        this.levelId = cfg.getId();
        this.level = cfg;
        this.boardSize = bs;
        this.borderSize = br;
        // Adding 0.5 before the int cast rounds a positive width to the nearest pixel, e.g. 47.6
        // becomes 48.
        this.tileSize = (int)(cfg.getWidth() + 0.5f);
        // tileSize is a float, so tileSize / bs does not truncate: tileSize 48, boardSize 64 and
        // border 8 give 8 * 0.75 + 0.5 = 6.5, cast to 6.
        this.scaledBorder = (int)(br * (this.tileSize / bs) + 0.5f);
        this.grid = p;
        // buildFrames writes indexes 0 to 33, so the array is reallocated through resizeArray only
        // when its length is not already 34.
        if (StringUtils.arrayLength(frames) != 34) {
            this.frames = (SpriteFrame[])StringUtils.resizeArray(this.frames,34,SpriteFrame.class);
        }
        this.loadSheet(sheetPath);
        return 0;
    }

    public final int loadSheet(String path) {
        this.sheetName = path;
        this.sheet = TextureLoader.load(Widget.imageFile(this.sheetName),false,true);
        this.buildFrames();
        this.buildSprites();
        return 0;
    }

    public final TileBoard setLayer(int t) {
        super.setPoolId(t);
        return this;
    }

    @Override
    public final int draw() {
        if (sheet != null) {
            ListView l = sprites.toView();
            while (l.hasNext()) { Entry s = l.next();
                SpriteFrame f = s.frame;
                // The frame's offset shifts it within its cell, and its scale stretches the source
                // region to the frame's on-screen size.
                sheet.drawRegion(s.x + f.offsetX, s.y + f.offsetY, f.srcX, f.srcY, f.srcWidth, f.srcHeight, 0, f.scaleX, f.scaleY);
            }
        }
        return 0;
    }

    public final float getOriginY() {
        return originY;
    }

    @Override
    public final int reset() {
        // Clears the sheet, grid and origin for pool reuse; frames and sprites keep their contents
        // until the next buildFrames and buildSprites.
        sheetName = "";
        sheet = null;
        grid = null;
        originX = 0;
        originY = 0;
        return 0;
    }

    // Slices the sheet into the 34 tile, edge and corner frames.
    public final int buildFrames() {
        // Without a loaded sheet no frame is written, and the slots keep whatever they held.
        if (sheet != null) {
            float tw = sheet.getWidth();
            float th = sheet.getHeight();
            float _bs = boardSize;
            float _bsMbs2 = boardSize - borderSize * 2f;
            float _bsMbs4 = boardSize - borderSize * 4f;
            float _bs2 = borderSize;
            float _bs2x2 = borderSize * 2f;
            float _bs2x3 = borderSize * 3f;
            float _ts = tileSize;
            float _tsMs = tileSize - scaledBorder;
            float _tsMs2 = tileSize - scaledBorder * 2f;
            float _tsMs4 = tileSize - scaledBorder * 4f;
            float _s = scaledBorder;
            float _s2 = scaledBorder * 2f;
            float _ms2 = scaledBorder * -2f;
            // Frames 0 and 1 are the two floor tiles, cut from the sheet's right edge at its top
            // and bottom and stretched to a full tile; buildSprites alternates them.
            frames[0] = new SpriteFrame().setRegion(tw - boardSize,0,_bs - 1f,_bs - 1f,_ts,_ts,0,0);
            frames[1] = new SpriteFrame().setRegion(tw - boardSize,th - boardSize,_bs - 1f,_bs - 1f,_ts,_ts,0,0);
            // Frames 2 to 17 are border strips, scaledBorder thick. 2, 6, 10 and 14 lie along a
            // cell's top edge (y offset 0), and 3, 7, 11 and 15 along its bottom (y offset
            // tileSize - scaledBorder). 4, 8, 12 and 16 lie along its left edge, and 5, 9, 13 and
            // 17 along its right.
            frames[3] = new SpriteFrame().setRegion(_bs2x2,0,_bsMbs2,_bs2,_ts,_s,0,_tsMs);
            frames[2] = new SpriteFrame().setRegion(_bs2x2,boardSize + borderSize,_bsMbs2,_bs2,_ts,_s,0,0);
            frames[5] = new SpriteFrame().setRegion(0,_bs2x2,_bs2,_bsMbs2,_s,_ts,_tsMs,0);
            frames[4] = new SpriteFrame().setRegion(boardSize + borderSize,_bs2x2,_bs2,_bsMbs2,_s,_ts,0,0);
            // The sets differ in length. 2-5 span the whole tile, 6-9 stop 2 * scaledBorder short
            // of the far end, 10-13 start 2 * scaledBorder in, and 14-17 do both. With tileSize 48
            // and scaledBorder 6, a top strip spans 0-48, 0-36, 12-48 or 12-36.
            frames[7] = new SpriteFrame().setRegion(_bs2x2,0,_bsMbs2,_bs2,_tsMs2,_s,0,_tsMs);
            frames[6] = new SpriteFrame().setRegion(_bs2x2,boardSize + borderSize,_bsMbs2,_bs2,_tsMs2,_s,0,0);
            frames[9] = new SpriteFrame().setRegion(0,_bs2x2,_bs2,_bsMbs2,_s,_tsMs2,_tsMs,0);
            frames[8] = new SpriteFrame().setRegion(boardSize + borderSize,_bs2x2,_bs2,_bsMbs2,_s,_tsMs2,0,0);
            frames[11] = new SpriteFrame().setRegion(_bs2x2,0,_bsMbs2,_bs2,_tsMs2,_s,_s2,_tsMs);
            frames[10] = new SpriteFrame().setRegion(_bs2x2,boardSize + borderSize,_bsMbs2,_bs2,_tsMs2,_s,_s2,0);
            frames[13] = new SpriteFrame().setRegion(0,_bs2x2,_bs2,_bsMbs2,_s,_tsMs2,_tsMs,_s2);
            frames[12] = new SpriteFrame().setRegion(boardSize + borderSize,_bs2x2,_bs2,_bsMbs2,_s,_tsMs2,0,_s2);
            frames[14] = new SpriteFrame().setRegion(_bs2x2,boardSize + borderSize,_bsMbs4,_bs2,_tsMs4,_s,_s2,0);
            frames[15] = new SpriteFrame().setRegion(_bs2x2,0,_bsMbs4,_bs2,_tsMs4,_s,_s2,_tsMs);
            frames[16] = new SpriteFrame().setRegion(boardSize + borderSize,_bs2x2,_bs2,_bsMbs4,_s,_tsMs4,0,_s2);
            frames[17] = new SpriteFrame().setRegion(0,_bs2x2,_bs2,_bsMbs4,_s,_tsMs4,_tsMs,_s2);
            // Frames 18 to 29 build outer corners in threes: a scaledBorder square at a cell
            // corner, plus two arms 2 * scaledBorder long whose offsets of tileSize or -2 *
            // scaledBorder place them outside the cell.
            frames[21] = new SpriteFrame().setRegion(0,0,_bs2,_bs2,_s,_s,_tsMs,_tsMs);
            frames[25] = new SpriteFrame().setRegion(borderSize,0,_bs2x2,_bs2,_s2,_s,_ts,_tsMs);
            frames[29] = new SpriteFrame().setRegion(0,borderSize,_bs2,_bs2x2,_s,_s2,_tsMs,_ts);
            frames[20] = new SpriteFrame().setRegion(boardSize + borderSize,0,_bs2,_bs2,_s,_s,0,_tsMs);
            frames[24] = new SpriteFrame().setRegion(boardSize - borderSize,0,_bs2x2,_bs2,_s2,_s,_ms2,_tsMs);
            frames[28] = new SpriteFrame().setRegion(boardSize + borderSize,borderSize,_bs2,_bs2x2,_s,_s2,0,_ts);
            frames[19] = new SpriteFrame().setRegion(0,boardSize + borderSize,_bs2,_bs2,_s,_s,_tsMs,0);
            frames[23] = new SpriteFrame().setRegion(0,boardSize - borderSize,_bs2,_bs2x2,_s,_s2,_tsMs,-_s2);
            frames[27] = new SpriteFrame().setRegion(borderSize,boardSize + borderSize,_bs2x2,_bs2,_s2,_s,_ts,0);
            frames[18] = new SpriteFrame().setRegion(boardSize + borderSize,boardSize + borderSize,_bs2,_bs2,_s,_s,0,0);
            frames[22] = new SpriteFrame().setRegion(boardSize + borderSize,boardSize - borderSize,_bs2,_bs2x2,_s,_s2,0,-_s2);
            frames[26] = new SpriteFrame().setRegion(boardSize - borderSize,boardSize + borderSize,_bs2x2,_bs2,_s2,_s,-_s2,0);
            // Frames 30 to 33 are 2 * scaledBorder squares at a cell's top-left, top-right,
            // bottom-left and bottom-right corners, cut from the sheet's last boardSize rows.
            frames[30] = new SpriteFrame().setRegion(0,th - boardSize,_bs2x2,_bs2x2,_s2,_s2,0,0);
            frames[31] = new SpriteFrame().setRegion(boardSize - borderSize * 2,th - boardSize,_bs2x2,_bs2x2,_s2,_s2,_tsMs2,0);
            frames[32] = new SpriteFrame().setRegion(0,th - borderSize * 2,_bs2x2,_bs2x2,_s2,_s2,0,_tsMs2);
            frames[33] = new SpriteFrame().setRegion(boardSize - borderSize * 2,th - borderSize * 2,_bs2x2,_bs2x2,_s2,_s2,_tsMs2,_tsMs2);
        }
        return 0;
    }

    // The grid is padded by one empty cell on each side so borders can be drawn around it.
    public final int buildSprites() {
        sprites.clear();
        // br is the grid's width and bw its height. tiles is indexed [x][y] and is 2 larger each
        // way, and its outer row and column are never set from the grid.
        int br = grid.width;
        int bw = grid.height;
        int w = br + 2;
        int h = bw + 2;
        boolean[][] tiles = (boolean[][])StringUtils.resizeArray(new boolean[0][],w,boolean[].class);
        for (int i = 0; i < w; i++) {
            tiles[i] = (boolean[])StringUtils.resizeArray(tiles[i],h,boolean.class);
        }
        for (int j = 0; j < br; j++) {
            for (int k = 0; k < bw; k++) {
                // Grid cell (j, k) lands at (j + 1, k + 1); only its visible flag is kept.
                tiles[j + 1][k + 1] = grid.getTile(j,k).visible;
            }
        }
        // Centres the padded board in the widget to whole pixels. Width 500, tileSize 40 and w 10
        // give (500 - 400) / 2 = 50, so originX is 90, the left edge of grid column 0.
        float t = (int)((getWidth() - tileSize * w) / 2f + 0.5f);
        float tt = (int)((getHeight() - tileSize * h) / 2f + 0.5f);
        originX = t + tileSize;
        originY = tt + tileSize;
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                float xx = t + x * tileSize;
                float yy = tt + y * tileSize;
                if (tiles[x][y]) {
                    // Parity is taken in padded coordinates, so the first grid cell (1, 1) gets
                    // frame 1.
                    if ((x + y) % 2 == 1) {
                        sprites.add(new Entry().set(frames[0],xx,yy));
                    } else {
                        sprites.add(new Entry().set(frames[1],xx,yy));
                    }
                } else {
                    // An empty cell gets border pieces for each filled cell among its eight
                    // neighbours, and several pieces can stack in one cell.
                    boolean top = false;
                    boolean bottom = false;
                    boolean left = false;
                    boolean right = false;
                    boolean topleft = false;
                    boolean bottomleft = false;
                    boolean topright = false;
                    boolean bottomright = false;
                    // Padding cells sit on the array edge, so each neighbour read is guarded, and
                    // a neighbour outside the array counts as empty.
                    if (x > 0) {
                        left = tiles[x - 1][y];
                    }
                    if (x < w - 1) {
                        right = tiles[x + 1][y];
                    }
                    if (y > 0) {
                        top = tiles[x][y - 1];
                    }
                    if (y < h - 1) {
                        bottom = tiles[x][y + 1];
                    }
                    if (x > 0 && y > 0) {
                        topleft = tiles[x - 1][y - 1];
                    }
                    if (x > 0 && y < h - 1) {
                        bottomleft = tiles[x - 1][y + 1];
                    }
                    if (x < w - 1 && y > 0) {
                        topright = tiles[x + 1][y - 1];
                    }
                    if (x < w - 1 && y < h - 1) {
                        bottomright = tiles[x + 1][y + 1];
                    }
                    // A filled cell above gives a strip along the top edge. If left or right is
                    // also filled, corner square 30 or 31 covers that end. Otherwise the strip
                    // reaches an end only when that diagonal is filled: 2 for both diagonals, 6 or
                    // 10 for one, 14 for none.
                    if (top) {
                        if (left) {
                            sprites.add(new Entry().set(frames[30],xx,yy));
                            if (right) {
                                sprites.add(new Entry().set(frames[14],xx,yy));
                                sprites.add(new Entry().set(frames[31],xx,yy));
                            } else if (topright) {
                                sprites.add(new Entry().set(frames[10],xx,yy));
                            } else {
                                sprites.add(new Entry().set(frames[14],xx,yy));
                            }
                        } else if (right) {
                            sprites.add(new Entry().set(frames[31],xx,yy));
                            if (topleft) {
                                sprites.add(new Entry().set(frames[6],xx,yy));
                            } else {
                                sprites.add(new Entry().set(frames[14],xx,yy));
                            }
                        } else if (topleft && topright) {
                            sprites.add(new Entry().set(frames[2],xx,yy));
                        } else if (topleft) {
                            sprites.add(new Entry().set(frames[6],xx,yy));
                        } else if (topright) {
                            sprites.add(new Entry().set(frames[10],xx,yy));
                        } else {
                            sprites.add(new Entry().set(frames[14],xx,yy));
                        }
                    }
                    // The bottom edge mirrors the top, using squares 32 and 33 and strips 3, 7, 11
                    // and 15.
                    if (bottom) {
                        if (left) {
                            sprites.add(new Entry().set(frames[32],xx,yy));
                            if (right) {
                                sprites.add(new Entry().set(frames[15],xx,yy));
                                sprites.add(new Entry().set(frames[33],xx,yy));
                            } else if (bottomright) {
                                sprites.add(new Entry().set(frames[11],xx,yy));
                            } else {
                                sprites.add(new Entry().set(frames[15],xx,yy));
                            }
                        } else if (right) {
                            sprites.add(new Entry().set(frames[33],xx,yy));
                            if (bottomleft) {
                                sprites.add(new Entry().set(frames[7],xx,yy));
                            } else {
                                sprites.add(new Entry().set(frames[15],xx,yy));
                            }
                        } else if (bottomleft && bottomright) {
                            sprites.add(new Entry().set(frames[3],xx,yy));
                        } else if (bottomleft) {
                            sprites.add(new Entry().set(frames[7],xx,yy));
                        } else if (bottomright) {
                            sprites.add(new Entry().set(frames[11],xx,yy));
                        } else {
                            sprites.add(new Entry().set(frames[15],xx,yy));
                        }
                    }
                    // A filled left cell gives a left-edge strip. It reaches the top only when the
                    // cell above is empty and the top-left one is filled, and the bottom likewise:
                    // 4 for both ends, 8 for the top, 12 for the bottom, 16 for neither.
                    if (left) {
                        if (!top && topleft) {
                            if (!bottom && bottomleft) {
                                sprites.add(new Entry().set(frames[4],xx,yy));
                            } else {
                                sprites.add(new Entry().set(frames[8],xx,yy));
                            }
                        } else if (!bottom && bottomleft) {
                            sprites.add(new Entry().set(frames[12],xx,yy));
                        } else {
                            sprites.add(new Entry().set(frames[16],xx,yy));
                        }
                    }
                    // The right edge mirrors the left, with strips 5, 9, 13 and 17.
                    if (right) {
                        if (!top && topright) {
                            if (!bottom && bottomright) {
                                sprites.add(new Entry().set(frames[5],xx,yy));
                            } else {
                                sprites.add(new Entry().set(frames[9],xx,yy));
                            }
                        } else if (!bottom && bottomright) {
                            sprites.add(new Entry().set(frames[13],xx,yy));
                        } else {
                            sprites.add(new Entry().set(frames[17],xx,yy));
                        }
                    }
                    // A filled diagonal whose two adjoining side cells are both empty gets an
                    // outer corner: the square plus two arms that draw into those empty side
                    // cells.
                    if (topleft && !top && !left) {
                        sprites.add(new Entry().set(frames[18],xx,yy));
                        sprites.add(new Entry().set(frames[22],xx,yy));
                        sprites.add(new Entry().set(frames[26],xx,yy));
                    }
                    if (topright && !top && !right) {
                        sprites.add(new Entry().set(frames[19],xx,yy));
                        sprites.add(new Entry().set(frames[23],xx,yy));
                        sprites.add(new Entry().set(frames[27],xx,yy));
                    }
                    if (bottomleft && !bottom && !left) {
                        sprites.add(new Entry().set(frames[20],xx,yy));
                        sprites.add(new Entry().set(frames[24],xx,yy));
                        sprites.add(new Entry().set(frames[28],xx,yy));
                    }
                    if (bottomright && !bottom && !right) {
                        sprites.add(new Entry().set(frames[21],xx,yy));
                        sprites.add(new Entry().set(frames[25],xx,yy));
                        sprites.add(new Entry().set(frames[29],xx,yy));
                    }
                }
            }
        }
        return 0;
    }

    public final float getTileSize() {
        return tileSize;
    }

    @Override
    public final int refresh() {
        // Finds the config widget again by id from the layout root, recomputes both sizes, and
        // rebuilds frames and sprites from the loaded sheet without reloading it.
        this.level = getLayoutRoot().findChild(this.levelId,true);
        this.tileSize = (int)(this.level.getWidth() + 0.5f);
        this.scaledBorder = (int)(this.borderSize * (this.tileSize / this.boardSize) + 0.5f);
        this.buildFrames();
        this.buildSprites();
        return 0;
    }
}
