// Stand-in for HockeyApp's update listener (the renamed class h the game extends): the update
// check asks it whether to check and for the update address, secret and user.
package net.hockeyapp.android;

public abstract class h {
    public abstract boolean a();

    public abstract String b();

    public abstract String c();

    public abstract String d();
}
