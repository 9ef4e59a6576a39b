package com.solvelix.adventuresmash;

/**
 * The task a game request dialog was opened for; RequestDialogCallback2 keeps it as its owner.
 */
class Owner {
}
