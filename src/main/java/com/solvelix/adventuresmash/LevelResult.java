/*
 * Plain record of one level's score and stars; getSelf returns the same object.
 */
package com.solvelix.adventuresmash;

class LevelResult {

	int level;
	int score;
	int stars;

	public LevelResult() {
		this.level = 0;
		this.score = 0;
		this.stars = 0;
	}

	public final LevelResult getSelf()
	{
		return this;
	}
}
