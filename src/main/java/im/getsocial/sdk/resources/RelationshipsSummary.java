/*
 * Holds seven follow counters read from required JSON integers. parse reads them in order and
 * throws JSONException at the first missing or non-integer key, leaving the counters before it
 * updated. Only numberOfFollowers can be set afterwards, and its setter calls
 * callOnResourceChanged.
 */
package im.getsocial.sdk.resources;

import im.getsocial.sdk.resource.Resource;

import org.json.JSONException;
import org.json.JSONObject;

public class RelationshipsSummary extends Resource {
    private int numberOfFollowers;
    private int numberOfFollowed;
    private int numberOfUsersFollowed;
    private int numberOfCausesFollowed;
    private int numberOfCharitiesFollowed;
    private int numberOfDevelopersFollowed;
    private int numberOfGamesFollowed;

    
    public int getNumberOfFollowers() {
        return numberOfFollowers;
    }

    
    /**
     * This total comes from its own key and is not computed from the per-kind counters below.
     * Nothing here keeps it equal to their sum.
     */
    public int getNumberOfFollowed() {
        return numberOfFollowed;
    }

    
    public int getNumberOfUsersFollowed() {
        return numberOfUsersFollowed;
    }

    
    public int getNumberOfCausesFollowed() {
        return numberOfCausesFollowed;
    }

    
    public int getNumberOfCharitiesFollowed() {
        return numberOfCharitiesFollowed;
    }

    
    public int getNumberOfDevelopersFollowed() {
        return numberOfDevelopersFollowed;
    }

    
    public int getNumberOfGamesFollowed() {
        return numberOfGamesFollowed;
    }


    /**
     * Changing the follower count locally leaves every other counter at its parsed value.
     */
    public void setNumberOfFollowers(int numberOfFollowers) {
        this.numberOfFollowers = numberOfFollowers;
        callOnResourceChanged();
    }

    @Override
    protected void parse(JSONObject data) throws JSONException {
        numberOfFollowers = data.getInt("numberOfFollowers");
        numberOfFollowed = data.getInt("numberOfFollowed");
        numberOfUsersFollowed = data.getInt("numberOfUsersFollowed");
        numberOfCausesFollowed = data.getInt("numberOfCausesFollowed");
        numberOfCharitiesFollowed = data.getInt("numberOfCharitiesFollowed");
        numberOfDevelopersFollowed = data.getInt("numberOfDevelopersFollowed");
        numberOfGamesFollowed = data.getInt("numberOfGamesFollowed");
    }
}
