package com.solvelix.adventuresmash;

/**
 * The screen a Facebook login was started from; FacebookLoginCallback keeps it as its owner.
 */
class LoginScreen {
}
