/*
 * Follower and followed counts read from the data object, with the followed count also split by
 * kind: users, causes, charities, developers and games. Every key must be present, or parse
 * throws. The two setters change only the follower total and the overall followed total, then
 * notify observers. The per-kind counts change only through parse.
 */
package im.getsocial.sdk.core.resources;

import com.google.gson.JsonObject;

import im.getsocial.sdk.core.resource.Resource;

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
  
  public void setNumberOfFollowers(int followers) {
    numberOfFollowers = followers;
    callOnResourceChanged();
  }
  
  /**
   * Sets numberOfFollowed; the per-kind followed counts stay as last parsed.
   */
  public void setNumberOfFollowing(int following) {
    numberOfFollowed = following;
    callOnResourceChanged();
  }
  
  @Override
  protected void parse(JsonObject data) {
    numberOfFollowers = data.get("numberOfFollowers").getAsInt();
    numberOfFollowed = data.get("numberOfFollowed").getAsInt();
    numberOfUsersFollowed = data.get("numberOfUsersFollowed").getAsInt();
    numberOfCausesFollowed = data.get("numberOfCausesFollowed").getAsInt();
    numberOfCharitiesFollowed = data.get("numberOfCharitiesFollowed").getAsInt();
    numberOfDevelopersFollowed = data.get("numberOfDevelopersFollowed").getAsInt();
    numberOfGamesFollowed = data.get("numberOfGamesFollowed").getAsInt();
  }
}
