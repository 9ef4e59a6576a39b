/*
 * Holds one attack's settings read from JSON and starts or stops its six optional sounds as a
 * group. initWithIndex records the slot and the "col" color, and readConfig fills in the rest.
 * After that, playMessages and queueMessages act only on the sound names that are non-empty.
 */
package com.solvelix.adventuresmash;

class AttackConfig {
	int slot = 0;
	String color = "";
	boolean attack = false;
	int bonus = 0;
	TypedEntry type = null;
	String tint = "";
	String image = "";
	String secondImage = "";
	String flyImage = "";
	String trail = "";
	int scale3 = 0;
	String message3 = "";
	String message4 = "";
	String multiline = "";
	String message5 = "";
	String important3Message = "";
	String cutscene = "";

	/**
	 * Plays each non-empty sound once and skips empty names. Only message3 passes scale3 as the
	 * second argument; the others pass 0.
	 */
	public final int playMessages() {
		if (message3.length() != 0) {
			SoundSettings.playOneShot(message3, scale3, false);
		}

		if (message4.length() != 0) {
			SoundSettings.playOneShot(message4, 0, false);
		}

		if (multiline.length() != 0) {
			SoundSettings.playOneShot(multiline, 0, false);
		}

		if (message5.length() != 0) {
			SoundSettings.playOneShot(message5, 0, false);
		}

		if (important3Message.length() != 0) {
			SoundSettings.playOneShot(important3Message, 0, false);
		}

		if (cutscene.length() != 0) {
			SoundSettings.playOneShot(cutscene, 0, false);
		}

		return 0;
	}

	public final int readConfig(JsonObject data) {
		attack = data.getBoolean("atk", false);
		bonus = data.getInt("bns", 0);
		type = BoardRules.getType(data.getString("typ", ""));
		tint = data.getString("clr", "");
		image = data.getString("img", "");
		secondImage = data.getString("img2", "");
		// An entry without "fly" falls back to the image just read from "img", so this line has to
		// stay after that read.
		flyImage = data.getString("fly", image);
		trail = data.getString("trl", "");
		scale3 = data.getInt("m3sc", 0);
		message3 = data.getString("m3s", "");
		message4 = data.getString("m4s", "");
		multiline = data.getString("mlts", "");
		message5 = data.getString("m5s", "");
		important3Message = data.getString("im3s", "");
		cutscene = data.getString("cs", "");
		return 0;
	}

	public final AttackConfig initWithIndex(int index, JsonObject data) {
		slot = index;
		color = data.getString("col", "");
		return this;
	}

	/**
	 * Stops the same six sounds that playMessages starts, with the same second arguments, so
	 * message3 is stopped with scale3 just as it was played.
	 */
	public final int queueMessages() {
		if (message3.length() != 0) {
			SoundSettings.stopSound(message3, scale3);
		}

		if (message4.length() != 0) {
			SoundSettings.stopSound(message4, 0);
		}

		if (multiline.length() != 0) {
			SoundSettings.stopSound(multiline, 0);
		}

		if (message5.length() != 0) {
			SoundSettings.stopSound(message5, 0);
		}

		if (important3Message.length() != 0) {
			SoundSettings.stopSound(important3Message, 0);
		}

		if (cutscene.length() != 0) {
			SoundSettings.stopSound(cutscene, 0);
		}

		return 0;
	}
}
