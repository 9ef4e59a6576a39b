/*
 * Scrolls a row of items along one axis, building item views only for the items that overlap the
 * view and snapping or animating the scroll toward item positions. reset turns the layout entries
 * (or the adapter's count) into the parallel itemSizes and itemOffsets lists, whose offsets are
 * running sums of the sizes. layoutItems compares the visible index range with the previous one,
 * removes views that left it and asks the adapter to create rows that entered it. onUpdate drives
 * the rest each frame: it advances a scroll animation, steers velocity toward snapTarget, and
 * relays items when the position changed.
 */
package com.solvelix.adventuresmash;

class SnapScrollList extends ScrollListBase {

    int itemType = 0;
    /**
     * Supplies item sizes and creates or fills the rows; null means no items are laid out.
     */
    RowDataProvider adapter = null;
    boolean horizontal = true;
    /**
     * Inclusive index range of items overlapping the view, both -1 when none; notifyVisibleItems
     * expects activeViews in this order starting at firstVisible.
     */
    int firstVisible = -1;
    int lastVisible = -1;
    /**
     * Set when the position moved so the next onUpdate relays items instead of only refilling
     * them.
     */
    boolean needsLayout = true;
    PooledSlotWidget focusedItem = null;
    float offsetX = 0.0f;
    float offsetY = 0.0f;
    float lastOffset = 0.0f;
    /**
     * Start of each item along the scroll axis, the running sum of itemSizes; reset fills both
     * lists together, one entry per item.
     */
    FloatList itemOffsets = new FloatList().getSelf();
    FloatList itemSizes = new FloatList().getSelf();
    /**
     * Views currently shown; recycledViews holds views that obtainItemView can hand out again.
     */
    ViewList activeViews = new ViewList().init();
    ViewList recycledViews = new ViewList().init();
    /**
     * Position at the last layout, compared in onUpdate to detect scrolling.
     */
    float lastPosition = 0.0f;
    boolean usesLayoutInfo = false;
    /**
     * One entry per item: first is the item type, second the item's number among items of that
     * type.
     */
    IntPairList layoutInfo = null;
    boolean snapping = false;
    /**
     * -1, 0 or 1, the way a snap moves; 0 means no snap is running.
     */
    int snapDirection = 0;
    /**
     * Fraction of the view size from which updateSnap derives its flick speed.
     */
    float snapThreshold = 0.05f;
    int snapIndex = 0;
    /**
     * Position the snap is heading for, -1 when none.
     */
    float snapTarget = -1f;
    /**
     * 0 aligns the snapped item to the view start, 2 to the view end, any other value centers it.
     */
    int snapMode = 0;
    /**
     * Length of the running scroll animation in the units of onUpdate's delta; 0 means no
     * animation.
     */
    float animDuration = 0f;

    int animIndex = 0;

    float animTarget = 0f;

    float animFrom = 0f;

    float animDelta = 0f;

    float animElapsed = 0f;

    int animSteps = 0;

    float touchVelocity = 0f;

    float touchOffsetX = 0f;

    float touchOffsetY = 0f;


    /**
     * Sets the base layout mode; obtainPooled uses it to give new instances mode 7.
     */
    public final SnapScrollList setIndex(int index) {
        super.setLayoutMode(index);
        return this;
    }

    public static SnapScrollList create(Widget parent, int layoutMode, Widget2 anchor, boolean horizontal, int itemType, RowDataProvider adapter) {
        // Instances come from object pool 7 when it holds any, otherwise a new one is made.
        SnapScrollList items = StringUtils.cast(SnapScrollList.class, obtainPooled());
        items.init(parent, layoutMode, anchor, horizontal, itemType, adapter);
        return items;
    }

    public static Object obtainPooled() {
        ObjectPool pool = PooledObject.poolAt(7);
        return pool.count() > 0 ? pool.acquire() : new SnapScrollList().setIndex(7);
    }

    /**
     * These axis helpers pick x or y by orientation; getExtent returns the view size, while
     * setExtent sets the extent along the axis.
     */
    public final float getPosition() {
        return horizontal ? getOffsetX() : getOffsetY();
    }

    public final int setPosition(float position) {
        if (horizontal) {
            setOffsetX(position);
        } else {
            setOffsetY(position);
        }
        return 0;
    }

    public final float getExtent() {
        return horizontal ? getViewWidth() : getViewHeight();
    }

    public final int setExtent(float extent) {
        if (horizontal) {
            setExtentX(extent);
        } else {
            setExtentY(extent);
        }
        return 0;
    }

    /**
     * Refills each visible row through the adapter, only in layout-info mode, passing bindContent
     * on; indexes at or past the end of layoutInfo are skipped.
     */
    public final int notifyVisibleItems(boolean bindContent) {
        if (usesLayoutInfo && adapter != null && firstVisible >= 0 && lastVisible >= 0) {
            int layoutCount = layoutInfo.size();
            int itemIdx = firstVisible;
            while (itemIdx <= lastVisible) {
                if (itemIdx < layoutCount) {
                    PooledSlotWidget view = activeViews.get(itemIdx - firstVisible);
                    adapter.fillRow(view, view.getColIndex(), view.getRowIndex(), bindContent);
                }
                itemIdx++;
            }
        }
        return 0;
    }

    /**
     * Finds the items overlapping the view and brings activeViews in line with them: views that
     * left are removed, rows that entered are created by the adapter, and rows that stayed are
     * refilled.
     */
    public final int layoutItems() {
        needsLayout = false;
        int prevFirstVisible = firstVisible;
        int prevLastVisible = lastVisible;
        firstVisible = -1;
        lastVisible = -1;

        if (adapter != null) {
            float viewStart = getPosition();
            // The view spans position to position plus view size; an item counts as visible when
            // it overlaps this span, touching edges included.
            float viewEnd = viewStart + getExtent();
            int itemCount = itemSizes.size();
            float itemStart = 0.0f;
            // Example: sizes 50, 50, 50 at position 60 with view size 70 (end 130): item 0 ends at
            // 50 and is skipped, items 1 and 2 overlap, so the range becomes 1 to 2.
            for (int i = 0; i < itemCount; i++) {
                float itemSize = itemSizes.get(i);
                float itemEnd = itemStart + itemSize;
                boolean wasVisible = (itemStart <= viewEnd && itemEnd >= viewStart);
                boolean isVisible = wasVisible;
                boolean insideBuffer = (i > 3);
                if (isVisible && insideBuffer) {
                    isVisible = (itemStart <= viewEnd && itemEnd >= viewStart);
                } else if (!isVisible) {
                    if (i == 0) {
                        isVisible = (itemStart <= viewEnd && itemEnd >= viewStart);
                    }
                }
                if (firstVisible == -1) {
                    if (isVisible) {
                        firstVisible = i;
                        lastVisible = i;
                    }
                } else if (isVisible) {
                    lastVisible = i;
                }
                itemStart += itemSize;
            }

        }
        // Nothing visible: every active view goes, walking from the end because removeItemView
        // drops each view from activeViews.
        if (firstVisible == -1 || lastVisible == -1) {
            int activeIdx = activeViews.size() - 1;
            while (activeIdx >= 0) {
                PooledSlotWidget view = activeViews.get(activeIdx);
                removeItemView(view);
                activeIdx--;

            }
        } else if (firstVisible == prevFirstVisible && lastVisible == prevLastVisible) {
            notifyVisibleItems(true);
        } else {
            int activeIdx = activeViews.size() - 1;
            while (activeIdx >= 0) {
                PooledSlotWidget view = activeViews.get(activeIdx);
                int slotIdx = view.getSlotIndex();
                // Views outside the new range are dropped; walking backward keeps the indexes of
                // unvisited views valid.
                if (slotIdx < firstVisible || slotIdx > lastVisible) {
                    removeItemView(view);
                }
                activeIdx--;
            }

            int itemIdx = firstVisible;
            while (itemIdx <= lastVisible) {
                // Only indexes outside the previous range get a new row; after reset the previous
                // range is -1 to -1, so every visible item is created.
                if (itemIdx < prevFirstVisible || itemIdx > prevLastVisible) {
                    if (usesLayoutInfo) {
                        if (adapter != null && itemIdx < layoutInfo.size()) {
                            IntPair info = layoutInfo.get(itemIdx);
                            // The adapter gets the item index, its number within its type, then
                            // its type.
                            adapter.createRow(this, itemIdx, info.second, info.first);
                        }
                    } else {
                        adapter.getRow(this, itemIdx);
                    }
                }
                itemIdx++;
            }

            if (usesLayoutInfo && adapter != null) {
                int layoutCount = layoutInfo.size();
                itemIdx = firstVisible;
                while (itemIdx <= lastVisible) {
                    // Rows that stayed visible are refilled, read from activeViews by their
                    // distance from firstVisible.
                    if (itemIdx >= prevFirstVisible && itemIdx <= prevLastVisible && itemIdx < layoutCount) {
                        PooledSlotWidget view = activeViews.get(itemIdx - firstVisible);
                        adapter.fillRow(view, view.getColIndex(), view.getRowIndex(), true);
                    }
                    itemIdx++;
                }

            }
        }
        // Recording the position here keeps onUpdate from relaying again until the list moves.
        lastPosition = getPosition();
        return 0;
    }

    public final float getMaxPosition() {
        return horizontal ? getMaxOffsetX() : getMaxOffsetY();
    }

    /**
     * Picks snapIndex and snapTarget from the visible range and snapDirection: moving forward (1)
     * advances one item, moving backward (-1) steps one back. With nothing visible it falls back
     * to item 0 at position 0 and ends the snap.
     */
    public final int updateSnapTarget() {
        if (firstVisible >= 0 && lastVisible >= 0) {
            switch (snapMode) {
                // Left aligned.
                case 0:
                    // The first visible item's start goes to the view start, or the next item's
                    // when moving forward.
                    snapIndex = firstVisible;
                    if (snapDirection > 0 && snapIndex < itemOffsets.size() - 1) {
                        snapIndex++;
                    }
                    snapTarget = itemOffsets.get(snapIndex);
                    break;
                // Java matches case 2 by its label, so this default handles every mode other than
                // 0 and 2, centering an item in the view.
                default:
                    float center = getPosition() + (getViewWidth() / 2f);
                    int itemIdx = firstVisible;
                    while (itemIdx <= lastVisible) {
                        // Item bounds are truncated to whole units before the comparison.
                        int itemStart = (int) itemOffsets.get(itemIdx);
                        int itemEnd = (int) (itemStart + itemSizes.get(itemIdx));
                        // The item holding the view center is picked; if the center lies in its
                        // back half, moving forward picks the next item, otherwise moving backward
                        // picks the previous one.
                        if (itemStart <= center && itemEnd >= center) {
                            snapIndex = itemIdx;
                            if (center - itemStart > itemEnd - center) {
                                if (snapDirection > 0 && snapIndex < itemOffsets.size() - 1) {
                                    snapIndex++;
                                }
                            } else if (snapDirection < 0 && snapIndex > 0) {
                                snapIndex--;
                            }
                            break;
                        }
                        itemIdx++;
                    }
                    // Example: items of 100, position 130, view 200 give center 230 inside item 2
                    // (200 to 300); 30 is not more than 70, so moving backward picks item 1 and
                    // the target is 100 + 50 - 100 = 50.
                    snapTarget = itemOffsets.get(snapIndex) + (itemSizes.get(snapIndex) / 2f) - (getViewWidth() / 2f);

                    break;
                // Right aligned.
                case 2:
                    // The last visible item's end goes to the view end, or the previous item's
                    // when moving backward.
                    snapIndex = lastVisible;
                    if (snapDirection < 0 && snapIndex > 0) {
                        snapIndex--;
                    }
                    snapTarget = (itemOffsets.get(snapIndex) + itemSizes.get(snapIndex)) - getViewWidth();

                    break;
            }
        } else {
            snapIndex = 0;
            snapTarget = 0.0f;
            snapDirection = 0;
        }
        return 0;
    }

    public final int updateSnap() {
        // Runs only with snapping on, at least one item and the list not frozen. It sets
        // snapDirection from where the position sits between item starts, lets a fast flick
        // override that, then computes the target.
        if (snapping && itemOffsets.size() > 0 && !isFrozen()) {
            snapDirection = 0;
            if (!isSettling()) {
                float threshold = 0.0f;
                if (canScrollX()) {
                    threshold = getViewWidth() * snapThreshold;
                } else {
                    threshold = getViewHeight() * snapThreshold;
                }
                // Example: view width 640 and threshold 0.05 give 32, so a velocity beyond 960
                // either way counts as a flick.
                float flickSpeed = 30.0f * threshold;
                if (getVelocityX() < -flickSpeed || getVelocityY() < -flickSpeed) {
                    snapDirection = -1;
                }
                if (getVelocityX() > flickSpeed || getVelocityY() > flickSpeed) {
                    snapDirection = 1;
                }
                if (snapDirection != 0) {
                    float flickMagnitude = threshold * 4.0f;
                    if (canScrollX()) {
                        // A flick sets velocity to one view size, signed by the flick direction.
                        setVelocityX(getViewWidth() * snapDirection);
                    }
                    if (canScrollY()) {
                        setVelocityY(getViewHeight() * snapDirection);
                    }
                }
            }

            int position = 0;
            snapIndex = 0;
            // snapIndex ends at the first item whose start is at or past the position. Example:
            // starts 0, 100, 200 of size 100 and position 130: item 2 is 70 ahead, more than half
            // its size, so snapIndex drops to 1 and position becomes -1; 30 ahead would give 1. If
            // no start is that far, position stays 0.
            for (FloatListView it = itemOffsets.toView(); it.hasNext(); ) {
                float offset = (float) it.next();
                if (offset >= getPosition()) {
                    float delta = offset - getPosition();
                    if (delta == 0.0f) {
                        position = 0;
                    } else if (delta > itemSizes.get(snapIndex) / 2f) {
                        snapIndex--;
                        position = -1;
                    } else {
                        position = 1;
                    }
                    break;
                }
                snapIndex++;
            }

            // A backward flick steps back one item unless the position already says backward or
            // the index is 0.
            if (position > -1 && snapDirection < 0) {
                if (snapIndex > 0) {
                    snapIndex--;
                    position = -1;
                }
            }
            // A forward flick steps ahead one item unless already forward or at the last item.
            if (position < 1 && snapDirection > 0) {
                if (snapIndex < itemOffsets.size() - 1) {
                    snapIndex++;
                    position = 1;
                }
            }
            // The result, -1, 0 or 1, becomes snapDirection for updateSnapTarget and for steering
            // in onUpdate.
            snapDirection = position;
            updateSnapTarget();
        }
        return 0;
    }

    /**
     * Clears views and measurements and rebuilds them from the adapter: sizes come from layoutInfo
     * via getSpacing with the item type, or from getCount and getScale, offsets are their running
     * sums, and the total becomes the extent. freeCache also recycles the cached views.
     */
    public final int reset(boolean freeCache) {
        // Clearing the visible range first makes the layoutItems call below treat every visible
        // item as new.
        firstVisible = -1;
        lastVisible = -1;
        needsLayout = true;
        stopAll(false);
        clearTouch();
        focusedItem = null;

        offsetX = 0.0f;
        offsetY = 0.0f;
        lastOffset = 0.0f;
        itemOffsets.clear();
        itemSizes.clear();

        int activeIdx = activeViews.size() - 1;
        while (activeIdx >= 0) {
            PooledSlotWidget view = activeViews.get(activeIdx);
            removeItemView(view);
            activeIdx--;
        }

        if (freeCache) {
            ViewIterator it = recycledViews.iterator();
            while (it.hasNext()) {
                PooledSlotWidget view = it.next();
                view.recycle();
            }

            recycledViews.clear();
        }

        if (adapter == null) {
            setPosition(0.0f);
            setExtent(0.0f);
            lastPosition = 0.0f;
        } else {
            int itemCount = usesLayoutInfo ? layoutInfo.size() : adapter.getCount(this);
            // Example: sizes 120, 80, 120 give offsets 0, 120, 200 and an extent of 320.
            float totalSize = 0.0f;
            int itemIdx = 0;
            while (itemIdx < itemCount) {
                float itemSize = 0.0f;
                if (usesLayoutInfo) {
                    IntPair info = layoutInfo.get(itemIdx);
                    int spacing = info.first;
                    itemSize = adapter.getSpacing(this, itemIdx, spacing);
                } else {
                    itemSize = adapter.getScale(this, itemIdx);
                }
                itemSizes.add(itemSize);
                itemOffsets.add(totalSize);
                totalSize += itemSize;
                itemIdx++;
            }

            setExtent(totalSize);
            layoutItems();
            // Scrolls back to the start on each scrollable axis.
            if (canScrollX()) {
                scrollToX(0.0f, false);
            }
            if (canScrollY()) {
                scrollToY(0.0f, false);
            }
            // A snap starts only strictly inside the scroll range, never at either end.
            if (getPosition() > 0.0f && getPosition() < getMaxPosition()) {
                updateSnap();
            }

        }
        return 0;
    }

    public final int init(Widget parent, int layoutMode, Widget2 anchor, boolean horizontal, int itemType, RowDataProvider adapter) {
        // The base list gets the anchor's width and scrolls along x only when horizontal, along y
        // only otherwise.
        super.init(parent, layoutMode, anchor, anchor.getWidth(), 0.0f, 0.0f, 0.0f, horizontal, !horizontal);

        this.itemType = itemType;
        this.adapter = adapter;
        this.horizontal = horizontal;
        if (adapter != null && adapter.getAudio() != null) {
            // Registers with the adapter's audio under a key packed from 100 and this list's
            // identity; onRelease unregisters with the same key.
            adapter.getAudio().register(ShortPacker.pack(100, getIdentity()));
        }
        // Layout-info mode is on after init and starts with no entries, so reset below lays out
        // zero items until insertItems adds some.
        usesLayoutInfo = true;
        layoutInfo = new IntPairList().init();
        reset(false);
        setEnabled(true);
        return 0;
    }


    public final boolean isHorizontal() {
        return horizontal;
    }

    /**
     * Switches which axis scrolls; a call with the current axis does nothing.
     */
    public final int setHorizontal(boolean axis) {
        if (horizontal != axis) {
            horizontal = axis;
            setXActive(horizontal);
            setYActive(!horizontal);
            onOrientationChanged(horizontal, horizontal ? false : true);
        }
        return 0;
    }

    /**
     * Reuses a cached view whose column index equals slotIdx: it leaves recycledViews, takes
     * viewType as its slot index, joins the host and activeViews, and is placed at that item's
     * offset with the adapter's size along the axis and the full view size across it. Returns null
     * when no cached view matches.
     */
    public final PooledSlotWidget obtainItemView(int slotIdx, int viewType) {
        ViewIterator poolIt = recycledViews.iterator();

        int poolIdx = 0;
        while (poolIt.hasNext()) {
            PooledSlotWidget view = poolIt.next();
            if (view.getColIndex() == slotIdx) {
                // The loop returns right after removeAt, so the iterator is never advanced past
                // the removal.
                recycledViews.removeAt(poolIdx);
                view.setSlotIndex(viewType);
                view.setActive(true);
                getHost().add(view);
                activeViews.add(view);
                float itemSize = 0.0f;
                float itemOffset = 0.0f;
                if (adapter != null) {
                    if (usesLayoutInfo) {
                        itemSize = adapter.getSpacing(this, viewType, slotIdx);
                    } else {
                        itemSize = adapter.getScale(this, viewType);
                    }
                }
                // An out-of-range index leaves the view at offset 0.
                if (viewType >= 0 && viewType < itemOffsets.size()) {
                    itemOffset = itemOffsets.get(viewType);
                }
                if (horizontal) {
                    view.setPosition(itemOffset, 0.0f);
                    view.setSize(itemSize, getViewHeight());
                } else {
                    view.setPosition(0.0f, itemOffset);
                    view.setSize(getViewWidth(), itemSize);
                }
                view.setVisible(true);
                return view;
            }
            poolIdx++;

        }

        return (PooledSlotWidget) null;
    }

    /**
     * Moves the list so the item is shown, at once or as an animation run by onUpdate over
     * duration. offset in (0, 1] slides from the item's start at the view start toward its end at
     * the view end; 0 or less keeps the start aligned, and values above 1 count as 1.
     */
    public final int scrollToItem(int itemIdx, boolean immediate, float offset, float duration) {
        if (itemIdx >= 0) {
            if (itemIdx < itemOffsets.size()) {
                float itemOffset = itemOffsets.get(itemIdx);
                float viewSize = 0.0f;
                if (horizontal) {
                    viewSize = getViewWidth();
                } else {
                    viewSize = getViewHeight();
                }
                // Max Scroll.
                float lastOffset = itemOffsets.get(itemOffsets.size() - 1);
                float lastSize = itemSizes.get(itemSizes.size() - 1);
                float maxScroll = (lastOffset + lastSize) - viewSize;
                float clampOffset = offset;
                if (clampOffset > 0.0f) {
                    if (clampOffset > 1.0f) {
                        clampOffset = 1.0f;
                    }
                    float itemSize = itemSizes.get(itemIdx);
                    // Example: view 300, item at 300 of size 200, offset 0.5: 300 + (200 - 300) *
                    // 0.5 = 250.
                    itemOffset += (itemSize - viewSize) * clampOffset;
                }
                if (itemOffset < 0.0f) {
                    itemOffset = 0.0f;
                }
                // When content is shorter than the view, maxScroll is negative and the target
                // falls back to 0.
                if (itemOffset > maxScroll) {
                    if (maxScroll < 0.0f) {
                        itemOffset = 0.0f;
                    } else {
                        itemOffset = maxScroll;
                    }
                }
                // The jump also cancels any running animation and snap.
                if (immediate) {
                    setPosition(itemOffset);
                    animDuration = 0.0f;
                    snapDirection = 0;
                } else {
                    // onUpdate eases from animFrom by animDelta until animElapsed reaches
                    // animDuration.
                    animIndex = itemIdx;
                    animTarget = itemOffset;
                    animFrom = getPosition();
                    animDelta = animTarget - animFrom;
                    animDuration = duration;
                    animElapsed = 0.0f;
                    animSteps = 0;
                    setVelocityX(0.0f);
                    setVelocityY(0.0f);
                }

            }
        }
        return 0;
    }

    /**
     * Only the entries are cleared; sizes and views stay until the next reset.
     */
    public final int clearLayoutInfo() {
        layoutInfo.clear();
        return 0;
    }

    public final float getVelocity() {
        return horizontal ? getVelocityX() : getVelocityY();
    }

    public final int setVelocity(float velocity) {
        if (horizontal) {
            setVelocityX(velocity);
        } else {
            setVelocityY(velocity);
        }
        return 0;
    }

    /**
     * Recycles the cached views, forgets the active ones, and unregisters audio while the adapter
     * is still set. It then returns fields to their declared start values (snapThreshold and
     * snapMode are kept) before the base release.
     */
    @Override
    public final int onRelease() {
        ViewIterator poolIt = recycledViews.iterator();
        while (poolIt.hasNext()) {
            PooledSlotWidget entry = poolIt.next();
            entry.recycle();
        }
        recycledViews.clear();
        activeViews.clear();
        itemOffsets.clear();
        itemSizes.clear();
        if (adapter != null && adapter.getAudio() != null) {
            adapter.getAudio().unregister(ShortPacker.pack(100, getIdentity()));
        }

        adapter = null;

        lastPosition = 0.0f;

        firstVisible = -1;
        lastVisible = -1;
        needsLayout = true;
        focusedItem = null;
        offsetX = 0.0f;
        offsetY = 0.0f;
        lastOffset = 0.0f;
        itemType = 0;
        horizontal = true;

        snapping = false;
        snapTarget = -1f;
        snapIndex = 0;
        snapDirection = 0;
        animTarget = 0f;

        animFrom = 0f;

        animDelta = 0f;

        animDuration = 0f;

        animElapsed = 0f;

        animIndex = 0;

        animSteps = 0;

        touchVelocity = 0f;

        touchOffsetX = 0f;

        touchOffsetY = 0f;

        usesLayoutInfo = false;
        layoutInfo = null;

        super.onRelease();
        return 0;
    }


    /**
     * Adds count layout entries of itemType, appended at the end, or inserted before index at when
     * 0 <= at < size. Nothing happens for a count of 0, a missing config or a config without the
     * item type. Items are not laid out until reset runs.
     */
    public final int insertItems(int itemType, int count, int at) {
        if (count == 0) {
        } else {
            Widget2 config = getConfig();
            if (config == null) {
            } else if (config.hasKey(itemType, true) == null) {
            } else {
                int insertIdx = layoutInfo.size();
                int endIdx = insertIdx + count;
                boolean insertMode = false;
                if (at >= 0 && at < insertIdx) {
                    insertMode = true;
                    insertIdx = at;
                    // endIdx is used only in insert mode, where it marks the last new entry.
                    endIdx = insertIdx + count - 1;
                }
                // Size before insertion; layoutCount + count is the size afterward.
                int layoutCount = layoutInfo.size();
                // Continue numbering after the last entry of the same type before the insertion point.
                int startIndex = 0;
                int itemIdx = insertIdx - 1;
                while (itemIdx >= 0) {
                    IntPair info = layoutInfo.get(itemIdx);
                    if (info.first == itemType) {
                        startIndex = info.second + 1;
                        break;
                    }
                    itemIdx--;
                }

                // Example: [A0, B0, A1] with one A at 1: the scan finds A0, so the new entry is
                // A1, giving [A0, A1, B0, A1]; the renumbering below turns the old A1 into A2.
                itemIdx = 0;
                while (itemIdx < count) {
                    IntPair info = new IntPair().selfIfInstance();
                    info.first = itemType;
                    info.second = startIndex++;
                    if (insertMode) {
                        layoutInfo.insert(at + itemIdx, info);
                    } else {
                        layoutInfo.add(info);
                    }
                    itemIdx++;

                }

                // Later entries of the same type are renumbered so each type's numbers stay
                // consecutive in list order.
                if (insertMode) {
                    itemIdx = endIdx + 1;
                    while (itemIdx < layoutCount + count) {
                        IntPair info = layoutInfo.get(itemIdx);
                        if (info.first == itemType) {
                            info.second = startIndex++;
                        }
                        itemIdx++;
                    }
                }
            }
        }
        return 0;
    }

    @Override
    public final int onDown(float x, float y) {
        snapDirection = 0;
        animDuration = 0f;
        snapTarget = -1f;
        super.onDown(x, y);
        return 0;
    }

    @Override
    public final int onLayout(float x, float y) {
        super.onLayout(x, y);
        if (getPosition() > 0.0f && getPosition() < getMaxPosition()) {
            updateSnap();
        }
        return 0;
    }

    @Override
    public final int onRelayout() {
        // Velocity is cleared first, so updateSnap sees no flick and snaps only from the position.
        super.onRelayout();
        setVelocityX(0.0f);
        setVelocityY(0.0f);
        if (getPosition() > 0.0f && getPosition() < getMaxPosition()) {
            updateSnap();
        }
        return 0;
    }

    /**
     * Per frame: advances a scroll animation, or else steers toward the snap target, ends a snap
     * that runs past either end while untouched, then relays items if the position moved or
     * refills them otherwise. A delta of 0 does nothing.
     */
    @Override
    public final int onUpdate(float delta) {
        if (delta != 0.0f) {
            if (animDuration > 0.0f) {
                // Pausing or an empty list cancels the animation; a running animation cancels the
                // snap.
                if (!isPaused() && itemOffsets.size() != 0) {
                    if (snapDirection != 0) {
                        snapDirection = 0;
                    }
                    animElapsed += delta;

                    // The last step lands exactly on the target and ends the animation.
                    if (animElapsed >= animDuration) {
                        animDuration = 0.0f;
                        setPosition(animTarget);
                    } else {
                        float t = animElapsed / animDuration;
                        setPosition(animFrom + animDelta * MiscUtils.easeInOutQuad(t));
                    }
                } else {
                    animDuration = 0.0f;
                }
            }
            if (itemOffsets.isEmpty()) {
                snapDirection = 0;
            }
            // Without an active snap the base update moves the list by its own velocity.
            if (!snapping || snapDirection == 0) {
                super.onUpdate(delta);
            } else {
                float diff = MathUtil.abs(getPosition() - snapTarget);
                float maxDiff = 0.0f;
                if (diff > 0.0f) {
                    if (canScrollX()) {
                        // Speed grows with distance up to half a view: at width 640 it runs from
                        // 150 to 2000, so 160 away gives t 0.5 and 150 + 0.5 * 1850 = 1075. Both
                        // ends scale with width over 640, or with height over 960 for vertical
                        // lists.
                        maxDiff = getViewWidth() * 0.5f;
                        float f = diff / maxDiff;
                        float t = f > 1.0f ? 1.0f : f;
                        float baseSpeed = 150.0f * (getViewWidth() / 640.0f);
                        float maxSpeed = 2000.0f;
                        float speed = baseSpeed + t * (maxSpeed * (getViewWidth() / 640.0f) - baseSpeed);
                        setVelocityX(speed * snapDirection);
                    } else if (canScrollY()) {
                        maxDiff = getViewHeight() * 0.5f;
                        float f = diff / maxDiff;
                        float t = f > 1.0f ? 1.0f : f;
                        float baseSpeed = 150.0f * (getViewHeight() / 960.0f);
                        float maxSpeed = 2000.0f;
                        float speed = baseSpeed + t * (maxSpeed * (getViewHeight() / 960.0f) - baseSpeed);
                        setVelocityY(speed * snapDirection);
                    }
                }

                super.onUpdate(delta);

                // The product turns non-negative once the position reaches or passes the target in
                // the snap's direction; the position is then pinned to the target and the snap
                // ends.
                if ((getPosition() - snapTarget) * snapDirection >= 0.0f) {
                    setPosition(snapTarget);
                    snapTarget = -1.0f;
                    setVelocity(0.0f);
                    snapDirection = 0;
                }
            }
            if (snapping) {
                if (!isTouchHeld()) {
                    float pos = getPosition();
                    float maxPos = getMaxPosition();
                    // Moving outward at or past either end with no touch held ends the snap and
                    // stops the motion.
                    if (pos <= 0.0f && getVelocity() < 0.0f || pos >= maxPos && getVelocity() > 0.0f) {
                        snapTarget = -1f;
                        setVelocity(0.0f);
                        snapDirection = 0;
                    }
                }
            }

            float pos = getPosition();
            if (pos != lastPosition) {
                lastPosition = pos;
                needsLayout = true;
            }
            // A moved list relays items; otherwise the visible rows are only refilled.
            if (needsLayout) {
                layoutItems();
            } else {
                notifyVisibleItems(true);
            }

        }
        return 0;
    }

    @Override
    public final int onBind(Widget2 layoutItem, float scrollRatio) {
        if (layoutItem != null && isAttached()) {
            float currentOffset = 0.0f;
            float maxContent = 0.0f;
            if (canScrollX()) {
                currentOffset = getOffsetX();
                if (snapping) {
                    if (snapMode == 2) {
                        currentOffset += getViewWidth();
                    } else if (snapMode == 1) {
                        currentOffset += getViewWidth() / 2f;
                    }
                }
                maxContent = getContentWidth();
            } else {
                currentOffset = getOffsetY();
                if (snapping) {
                    if (snapMode == 2) {
                        currentOffset += getViewHeight();
                    } else if (snapMode == 1) {
                        currentOffset += getViewHeight() / 2f;
                    }
                }
                maxContent = getContentHeight();
            }
            float bindRatio = -1.0f;
            if (currentOffset <= maxContent && maxContent != 0f) {
                // Example: offset 200, view 400, mode 1 gives anchor 400; content 1600 makes 0.25,
                // and new content 2000 restores 500 - 200 = 300.
                bindRatio = currentOffset / maxContent;
            }
            applyLayout(layoutItem);
            setLocation(layoutItem.getX(), layoutItem.getY());
            setSize(layoutItem.getWidth(), layoutItem.getHeight());
            setLayoutMode(layoutItem.getInt(19));
            // reset(true) rebuilds for the new size and recycles the cache; it also scrolls to the
            // start, which the restore below overrides.
            reset(true);
            if (bindRatio >= 0.0f) {
                float content = 0.0f;
                if (canScrollX()) {
                    content = getContentWidth() * bindRatio;
                    if (snapping) {
                        if (snapMode == 2) {
                            content -= getViewWidth();
                        } else if (snapMode == 1) {
                            content -= getViewWidth() / 2f;
                        }
                    }
                    setOffsetX(content);
                    setOffsetY(0.0f);
                } else {
                    content = getContentHeight() * bindRatio;
                    if (snapping) {
                        if (snapMode == 2) {
                            content -= getViewHeight();
                        } else if (snapMode == 1) {
                            content -= getViewHeight() / 2f;
                        }
                    }
                    setOffsetY(content);
                    setOffsetX(0.0f);
                }
            }

        }

        return 0;
    }


    public final int setSnapping(boolean enabled) {
        snapping = enabled;
        return 0;
    }

    public final int setSnapThreshold(float threshold) {
        snapThreshold = threshold;
        return 0;
    }

    public final int getItemCount() {
        return itemOffsets.size();
    }

    public final int refresh() {
        notifyVisibleItems(false);
        return 0;
    }

    /**
     * Centers in the view the point lying fraction of the way through the item, clamped to the
     * scroll range; duration 0 jumps, otherwise onUpdate animates. Example: item at 400 of size
     * 200, fraction 0.5, view 300: 400 + 100 - 150 = 350.
     */
    public final int scrollToFraction(int itemIdx, float fraction, float duration) {
        if (itemIdx >= 0) {
            if (itemIdx < itemOffsets.size()) {
                float viewSize = 0.0f;
                if (horizontal) {
                    viewSize = getViewWidth();
                } else {
                    viewSize = getViewHeight();
                }

                float maxScroll = (itemOffsets.get(itemOffsets.size() - 1) + itemSizes.get(itemSizes.size() - 1)) - viewSize;
                float offset = itemOffsets.get(itemIdx);
                offset += itemSizes.get(itemIdx) * fraction;
                offset -= viewSize * 0.5f;
                if (offset < 0.0f) {
                    offset = 0.0f;
                } else if (offset > maxScroll) {
                    offset = maxScroll < 0.0f ? 0.0f : maxScroll;
                }

                if (duration == 0f) {
                    setPosition(offset);
                    animDuration = 0.0f;
                    snapDirection = 0;
                } else {
                    animIndex = itemIdx;
                    animTarget = offset;
                    animFrom = getPosition();
                    animDelta = animTarget - animFrom;
                    animDuration = duration;
                    animElapsed = 0.0f;
                    animSteps = 0;
                    setVelocityX(0.0f);
                    setVelocityY(0.0f);
                }

            }

        }
        return 0;
    }

    /**
     * Linear search of the active views by column and row index; null if none matches.
     */
    public final PooledSlotWidget findActiveView(int slotIdx, int rowIdx) {
        ViewIterator it = activeViews.iterator();
        while (it.hasNext()) {
            PooledSlotWidget view = it.next();
            if (view.getColIndex() == slotIdx && view.getRowIndex() == rowIdx) {
                return view;
            }
        }
        return (PooledSlotWidget) null;
    }

    /**
     * Creates a view from the layout's entry under the key packed from 1006 and rowIdx; returns
     * null when the layout has none, otherwise the view joins activeViews with its row and slot
     * set.
     */
    public final PooledSlotWidget addItemView(Widget2 layoutItem, int rowIdx, int itemIdx, BindListener listener) {
        PooledSlotWidget view = (PooledSlotWidget) null;
        Widget2 rowConfig = layoutItem.getOrCreate(ShortPacker.pack(1006, rowIdx), false);
        if (rowConfig != null) {
            view = createItemView(rowConfig, rowIdx, listener);
            view.clearState();
            view.setRowIndex(rowIdx);
            view.setSlotIndex(itemIdx);
            view.setVisible(true);
            activeViews.add(view);
        }
        return view;
    }

    /**
     * Tries a cached view first, then a new one. Either one gets the slot's item offset as extra
     * shift along the axis (0 for an out-of-range slot) and itemOffset as its column index.
     * Returns null only when both attempts fail.
     */
    public final PooledSlotWidget getOrAddItemView(Widget2 layoutItem, int rowIdx, int slotIdx, int itemOffset, BindListener listener) {
        PooledSlotWidget view = obtainItemView(rowIdx, slotIdx);
        if (view == null) {
            view = addItemView(layoutItem, rowIdx, slotIdx, listener);
        }
        if (view == null) {
            view = (PooledSlotWidget) null;
        } else {
            float basePos = 0.0f;
            if (slotIdx >= 0 && slotIdx < itemOffsets.size()) {
                basePos = itemOffsets.get(slotIdx);
            }
            if (horizontal) {
                view.setExtraX(basePos);
            } else {
                view.setExtraY(basePos);
            }
            view.setColIndex(itemOffset);
        }
        return view;
    }


    /**
     * Views are tagged with the same packed key addItemView looks up; without a layout the view
     * takes the full view size.
     */
    public final PooledSlotWidget createItemView(Widget2 layoutItem, int rowIdx, BindListener listener) {
        int dataId = ShortPacker.pack(1006, rowIdx);
        PooledSlotWidget item = PooledSlotWidget.create(getHost(), rowIdx, layoutItem);
        item.setIntTag(dataId);
        if (layoutItem != null) {
            layoutItem.attach(item, listener);
        } else {
            item.setSize(getViewWidth(), getViewHeight());
        }
        return item;
    }

    /**
     * Clears focus if needed, hands the view back to the host and recycles it. It drops the view
     * from activeViews, so loops that call it walk the list backward.
     */
    public final int removeItemView(PooledSlotWidget view) {
        if (view == focusedItem) {
            focusedItem = null;
        }
        getHost().recycle(view);
        activeViews.remove(view);
        view.recycle();
        return 0;
    }

    /**
     * These two only record layout entries, as insertItems does.
     */
    public final int addRows(int itemType, int count, int at) { return insertItems(itemType, count, at); }
    public final int addItem(int itemType, int count, int at) { return insertItems(itemType, count, at); }
    // The other fill, clear and populate, builds the rows at once, as reset does.
    public final int populate(int itemType, int count, int at) { insertItems(itemType, count, at); return reset(false); }
    /**
     * These two only clear the entries; clear below also rebuilds, leaving an empty list.
     */
    public final int clearLayoutData() { return clearLayoutInfo(); }
    public final int clearRows() { return clearLayoutInfo(); }
    @Override
    public final int clear() { clearLayoutInfo(); return reset(false); }
    public final int layoutRows(boolean freeCache) { return reset(freeCache); }
    public final int refreshRows() { return refresh(); }
    public final int scrollTo(int itemIdx, boolean immediate, float offset, float duration) { return scrollToItem(itemIdx, immediate, offset, duration); }
    public final PooledSlotWidget getItem(int slotIdx, int rowIdx) { return findActiveView(slotIdx, rowIdx); }

    /**
     * The scrolled part of the list from 0 (start) to 1 (end); a list that can't scroll is at 0.
     */
    public final float getScrollFraction() {
        float max = getMaxPosition();
        return max > 0.0f ? getPosition() / max : 0.0f;
    }

    /**
     * Returns the 0 to 1 scroll fraction.
     */
    public final float getSelectedIndex() { return getScrollFraction(); }

    /**
     * Jumps without animation; the fraction is clamped to 0 to 1, so 1.5 lands on the maximum
     * position.
     */
    public final int scrollToFraction(float fraction) {
        setPosition(Math.max(0.0f, Math.min(1.0f, fraction)) * getMaxPosition());
        return 0;
    }

    public final int setSelectedIndex(float fraction) { return scrollToFraction(fraction); }

    public final int stopScrolling() { return stopAll(false); }

}
