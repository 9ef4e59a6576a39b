/*
 * Lets a player read and post comments for one level. initFeedback stores the level, the player
 * name and an optional BattleScreen, whose animations stay locked until the screen closes; it then
 * builds the panel and loads the list through refreshMoves(true). Each frame, onUpdate switches
 * the hint and input views and the submit button's progress, and rebuilds the list when GameState
 * reports the comments are no longer ready. Submitting sends the text with
 * MainGame.buildRequestUrl and also adds it to GameState locally. Closing fades the screen out,
 * and onUpdate pops it when the fade ends.
 */
package com.solvelix.adventuresmash;

class FeedbackScreen extends BaseScreen {
	static ChainedSubtractorF layerType;
	BattleScreen callback = null;
	int level = 0;
	String playerName = "";
	Widget inputField = null;
	Widget hintView = null;
	Widget errorView = null;
	Widget progressBar = null;
	MoveSlot[] moveSlots = new MoveSlot[0];
	boolean levelComplete = false;
	boolean closing = false;

	@Override
	public final int onUpdate(float dt) {
		// While closing, only the fade of layer 1 is watched and input is no longer handled.
		if (closing) {
			if (!this.getLayer(1, false).isRunning(0)) {
				ScreenManager.pop(this, true);
			}
		} else {
			// Hint view 50 shows while the field is unfocused or empty, and view 51 replaces it
			// once the player types into the focused field. Each switch runs only when the
			// visibility actually differs.
			if (this.inputField.isFocused() && this.inputField.getText().length() > 0) {
				if (this.hintView.isVisible()) {
					this.hintView.setVisible(false);
					this.errorView.setVisible(true);
					this.inputField.setEnabled(true);
				}
			} else if (!this.hintView.isVisible()) {
				this.hintView.setVisible(true);
				this.errorView.setVisible(false);
				this.inputField.setEnabled(true);
			}

			// levelComplete holds the isCommentsReady result from the last refresh, so the list is
			// rebuilt only when that result turns from true to false.
			if (this.levelComplete && !GameState.isCommentsReady(this.level)) {
				this.refreshMoves(false);
			}

			// The 0.9 threshold keeps these sets from repeating each frame. Widget present pushes
			// progress to 1.0, and empty text drops it to 0.7.
			if (this.inputField.getText().length() != 0) {
				if (this.progressBar.getProgress() < 0.9F) {
					this.progressBar.setProgress(1.0F);
				}
			} else if (this.progressBar.getProgress() > 0.9F) {
				this.progressBar.setProgress(0.7F);
			}
		}

		return 0;
	}

	@Override
	public final int onMessage(int id, TouchEvent event, TouchEvent touch) {
		// Ids 60 (the red close button) and 1 close the screen, id 53 (the submit button) posts
		// the comment, and any other id is ignored.
		if (id != 60 && id != 1) {
			if (id == 53) {
				String comment = this.inputField.getText();
				if (comment.length() != 0) {
					TimedSprite.spawn(this.progressBar, 1, 1.25F, 0.2F, 16777215, 131072);
					SoundSettings.playSound("button_1", 3, 0, false);
					// The level is sent 1-based, so index 0 goes out as lv=1, and the player name
					// is URL-encoded.
					MainGame.buildRequestUrl("sbcm", "&lv=" + String.valueOf(this.level + 1) + "&fo=" + MiscUtils.urlEncodeUtf8(this.playerName), comment, null, true, true);
					this.inputField.setText("");
					GameState.addComment(this.level, comment);
					// Passing false rebuilds the list from the comment just added locally, without
					// requesting the list again.
					this.refreshMoves(false);
				} else {
					SoundSettings.playSound("invalid_move", 3, 0, false);
				}
			}
		} else if (!this.closing) {
			if (id == 60) {
				SoundSettings.playSound("button_1", 3, 0, false);
			}

			this.setLocked(false);
			AnimUtil.fade(this.getLayer(1, false), 0.0F, 0.33F, 2);
			MoveTowardsAction.create(this.getSprite(10, false), 0.33F, 131074);
			this.closing = true;
			// Releases the lock taken in initFeedback; when there is no callback, nothing was
			// locked.
			if (this.callback != null) {
				this.callback.setAnimationLock(false);
			}
		}

		return 0;
	}

	@Override
	public final int fillInfoPanel(PooledSlotWidget pool, int index, int slotId, boolean empty) {
		if (!empty && slotId >= 30 && slotId <= 39) {
			// index selects the entry within the bucket, in the same order refreshMoves inserted
			// rows of that type.
			ScoreEntry slot = this.moveSlots[slotId - 30].getEntry(index);
			pool.findText(40, false).setText(slot.getName() + " (" + MiscUtils.formatDate(slot.getTimestamp()) + ")");
			pool.findText(41, false).setText(slot.getMessage());
		}

		return 0;
	}

	/**
	 * Rebuilds the comment list, placing each comment in one of 10 buckets by its wrapped line
	 * count. reset requests the comments again afterwards.
	 */
	public final int refreshMoves(boolean reset) {
		SnapScrollList listWidget = this.getList(20, true);
		int moveCount = GameState.getCommentCount(this.level);
		listWidget.clearLayoutInfo();
		// Ten fresh slots are made on every call, so no entries from the previous build remain.
		this.moveSlots = (MoveSlot[]) StringUtils.resizeArray(this.moveSlots, 10, MoveSlot.class);

		int i;
		for (i = 0; i < 10; ++i) {
			this.moveSlots[i] = (new MoveSlot()).init();
		}

		if (moveCount > 0) {
			Widget measureText = this.getText(41, false);

			for (i = 0; i < moveCount; ++i) {
				ScoreEntry move = GameState.getComment(this.level, i);
				measureText.setText(move.getMessage());
				int nodeCount = 0;
				if (measureText.getLayout() != null) {
					nodeCount = measureText.getLayout().getCount();
				}

				// The line count is clamped to 1..10. A message that wraps to 3 lines gets type 32
				// and goes into moveSlots[2], one of 15 lines gets type 39, and a text with no
				// layout counts as one line.
				if (nodeCount > 10) {
					nodeCount = 10;
				}

				if (nodeCount < 1) {
					nodeCount = 1;
				}

				// Item types 30..39 hold comments of 1..10 lines
				listWidget.insertItems(nodeCount + 30 - 1, 1, -1);
				this.moveSlots[nodeCount - 1].setEntry(move);
			}
		}

		listWidget.reset(false);
		Widget progressEffect = this.getEffect(70, true);
		// Only initFeedback passes true; readiness is read after the request is made.
		if (reset) {
			GameState.requestComments(this.level);
		}

		this.levelComplete = GameState.isCommentsReady(this.level);
		progressEffect.setVisible(this.levelComplete);
		return 0;
	}

	public final FeedbackScreen initFeedback(BattleScreen battleScreen, int levelIndex, String fileName) {
		super.setTitle("Comment");
		this.callback = battleScreen;
		this.level = levelIndex;
		this.playerName = fileName;
		if (battleScreen != null) {
			battleScreen.setAnimationLock(true);
		}

		// initLayout has to run before the panel and its child views are looked up below.
		this.initLayout();
		this.resetInput();
		Widget panel = this.getSprite(10, false);
		panel.setVisible(true);
		Animations.show(panel, 0.66F, 131074);

		this.inputField = panel.findInput(52, false);
		this.hintView = panel.findActor(50, false);
		this.errorView = panel.findActor(51, false);
		this.progressBar = panel.findButton(53, false);

		Widget headerLabel = panel.findLabel(10, false);
		String formatArg = String.valueOf(levelIndex + 1);
		// The header is 1-based, so levelIndex 0 shows "FEEDBACK FOR LEVEL 1".
		headerLabel.setText("FEEDBACK FOR LEVEL " + formatArg);
		this.refreshMoves(true);
		WheelSpinTween.obtain(this.getEffect(70, true), 1.0F, -1);
		AnimUtil.fade(this.getLayer(1, false), 0.33F, 0.33F, 262146);
		ScreenManager.push(this);
		return this;
	}

	@Override
	public final int buildLayout() {
		// Builds the same widget ids twice: once in a 960x640 tree and once in a 640x960 overlay
		// tree.
		Widget2 root = this.getRootLayout();
		Widget2.add(root, 0.0F, 0.0F, 960.0F, 640.0F, 0, 1, 0).setAlpha(0.0F);
		Widget2.add(root, 0.0F, 0.0F, 960.0F, 640.0F, 0, 1, "", "", false, 0.0F, false);
		Widget2 panelTransparent = Widget2.add(root, -3.0F, 0.0F, 900.0F, 580.0F, 62, 10, "art/panel", 0, 0.5F, 0.5F, 1.0F, 1.0F, 16777215).setVisible(false);
		Widget2.add(panelTransparent, 0.0F, 25.0F, 860.0F, 34.0F, 224, 10, "", "hdr", 32.0F, 0, 4, 0, false);
		Widget2.add(panelTransparent, 20.0F, 62.0F, 730.0F, 175.0F, 1760, 51, 16777215).setVisible(false);
		Widget2.add(panelTransparent, 20.0F, 62.0F, 730.0F, 44.0F, 1760, 50, 16777215);
		Widget2.add(panelTransparent, 20.0F, 62.0F, 730.0F, 175.0F, 1760, 52, "", "txt", 32.0F, 0, 0, 5);
		Widget2 btn = Widget2.add(panelTransparent, 15.0F, 54.0F, 130.0F, 60.0F, 1264, 53, "art/button_2", "", false, 0.0F, false).setPivot(0.5F, 0.5F).setScale(0.7F);
		Widget2.add(btn, 0.0F, 2.0F, 130.0F, 60.0F, 0, 53, "SUBMIT", "hdr", 28.0F, 16777215, 1, 0, false);
		// Hidden text 41 sits outside the list at the same 860 width as each row's message text,
		// and its 44.4 height matches one line of a row.
		Widget2.add(root, 0.0F, 0.0F, 860.0F, 44.4F, 96, 41, "", "txt", 32.0F, 0, 0, 5, true).setVisible(false);
		Widget2.add(panelTransparent, 20.0F, 120.0F, 860.0F, 440.0F, 1920, 20, 0).setAlpha(0.1F);
		Widget2 mlist = Widget2.add(panelTransparent, 20.0F, 120.0F, 860.0F, 440.0F,
				1920, 20, false);

		for (int m = 0; m < 10; ++m) {
			// Template m holds comments of m+1 lines, with 44.4 per line of message text. The
			// extra 36 leaves room for the name line, since the message starts at y 32; for m = 2
			// the row is 36 + 133.2 = 169.2 high.
			float notitySize = 44.4F * (float) (m + 1);
			Widget2 item = Widget2.addChild(mlist, 0.0F, 0.0F, 860.0F, 36.0F + notitySize, 0, m + 30);
			Widget2.add(item, 0.0F, 0.0F, 860.0F, 28.0F, 96, 40, "", "txt", 28.0F, 16777215, 1, 5, false);
			Widget2.add(item, 0.0F, 32.0F, 860.0F, notitySize, 96, 41, "", "txt", 32.0F, 0, 4, 5, true);
		}

		Widget2.add(panelTransparent, -10.0F, -10.0F, 60.0F, 60.0F, 114, 60, "art/redx", "button_1", true, 0.25F, false).setPivot(0.5F, 0.5F);
		Widget2.add(panelTransparent, 0.0F, 0.0F, 64.0F, 64.0F, 126, 70, "art/spinner2", -1, 0.5F, 0.5F, 1.0F, 1.0F).setVisible(false);
		Widget2 overlayRoot = this.getOverlayRoot();
		Widget2.add(overlayRoot, 0.0F, 0.0F, 640.0F, 960.0F, 0, 1, 0).setAlpha(0.0F);
		Widget2.add(overlayRoot, 0.0F, 0.0F, 640.0F, 960.0F, 0, 1, "", "", false, 0.0F, false);
		Widget2 panelOpaque = Widget2.add(overlayRoot, -3.0F, 0.0F, 580.0F, 900.0F, 62, 10, "art/panel", 0, 0.5F, 0.5F, 1.0F, 1.0F, 16777215).setVisible(false);
		Widget2.add(panelOpaque, 0.0F, 25.0F, 540.0F, 34.0F, 224, 10, "", "hdr", 32.0F, 0, 4, 0, false);
		Widget2.add(panelOpaque, 20.0F, 62.0F, 410.0F, 175.0F, 1760, 51, 16777215).setVisible(false);
		Widget2.add(panelOpaque, 20.0F, 62.0F, 410.0F, 44.0F, 1760, 50, 16777215);
		Widget2.add(panelOpaque, 20.0F, 62.0F, 410.0F, 175.0F, 1760, 52, "", "txt", 32.0F, 0, 0, 5);
		btn = Widget2.add(panelOpaque, 15.0F, 54.0F, 130.0F, 60.0F, 1264, 53, "art/button_2", "", false, 0.0F, false).setPivot(0.5F, 0.5F).setScale(0.7F);
		Widget2.add(btn, 0.0F, 2.0F, 130.0F, 60.0F, 0, 53, "SUBMIT", "hdr", 28.0F, 16777215, 1, 0, false);
		Widget2.add(overlayRoot, 0.0F, 0.0F, 540.0F, 44.4F, 96, 41, "", "txt", 32.0F, 0, 0, 5, true).setVisible(false);
		Widget2.add(panelOpaque, 20.0F, 120.0F, 540.0F, 760.0F, 1920, 20, 0).setAlpha(0.1F);
		// This is the portrait copy with 540-wide rows, and the loop below mirrors the landscape
		// one.
		Widget2 o_mlist = Widget2.add(panelOpaque, 20.0F, 120.0F, 540.0F, 760.0F, 1920, 20, false);

		for (int i = 0; i < 10; ++i) {
			float o_notitySize = 44.4F * (float) (i + 1);
			Widget2 y = Widget2.addChild(o_mlist, 0.0F, 0.0F, 540.0F, 36.0F + o_notitySize, 0, i + 30);
			Widget2.add(y, 0.0F, 0.0F, 540.0F, 28.0F, 96, 40, "", "txt", 28.0F, 16777215, 1, 5, false);
			Widget2.add(y, 0.0F, 32.0F, 540.0F, o_notitySize, 96, 41, "", "txt", 32.0F, 0, 4, 5, true);
		}

		Widget2.add(panelOpaque, -10.0F, -10.0F, 60.0F, 60.0F, 114, 60, "art/redx", "button_1", true, 0.25F, false).setPivot(0.5F, 0.5F);
		Widget2.add(panelOpaque, 0.0F, 0.0F, 64.0F, 64.0F, 126, 70, "art/spinner2", -1, 0.5F, 0.5F, 1.0F, 1.0F).setVisible(false);
		this.updateLayout(0.0F);
		return 0;
	}

	@Override
	public final ChainedSubtractorF getLayerType() {
		return layerType;
	}

	@Override
	public final boolean onCancel() {
		// The first cancel clears a half-typed comment and drops focus. Only a later cancel, or
		// one with an empty field, closes the screen through the close button's path, including
		// its sound.
		if (this.inputField.isFocused() && this.inputField.getText().length() != 0) {
			this.inputField.setText("");
			this.inputField.setFocused(false);
		} else {
			this.onMessage(60, (TouchEvent) null, (TouchEvent) null);
		}

		return true;
	}
}
