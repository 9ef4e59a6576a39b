/*
 * Keeps the music state as statics on top of SoundManager: playTrack switches tracks, queueTrack
 * and playQueued defer one, and readSettings and writeSettings persist a "mu" block. musicVersion
 * stays 0 until loadMusicBank runs or readSettings finds v of 1 or more. While it is 0, playTrack
 * records the name but starts no playback.
 */
package com.solvelix.adventuresmash;

class MusicController2 {
    static int musicVersion = 0;

    /**
    * Current track name
    */
    static String currentTrack = "";
    
    /**
    * Whether a track is currently playing
    */
    static boolean playing = false;

    /**
    * Music track to play as soon as possible
    */
    static String queuedTrack = "";

    /**
    * Whether queued track is to be looped
    */
    static boolean queuedLoop;

	public static int loadMusicBank()
	{
       // Sets version 2, so the SoundManager prefix becomes "music/version2/".
       musicVersion=2;

        String dirName = "music/version" + String.valueOf(MusicController2.musicVersion) + "/";
		SoundManager.setPrefix(dirName);

		return 0;
	}

	public static int writeSettings(JsonObject buffer)
	{
        JsonObject subBlock = new JsonObject().init();
        // "mof" is written only while paused, as 0, and readSettings treats a missing "mof" as 1.
        subBlock.putInt("v",2);
        if(SoundManager.isPaused())
        {
            subBlock.putInt("mof",0);
        }
       
        buffer.putObject("mu",subBlock);
            
        return 0;
	}
	
	/**
	 * Clearing the queue first means an explicit play cancels a deferred one. The same name as the
	 * current track returns early even when looped differs, and an empty name stops the current
	 * track and starts nothing.
	 */
	public static int playTrack(String trackName, boolean looped)
	{
        queuedTrack="";
        queuedLoop=false;
	
		if(trackName.compareTo(MusicController2.currentTrack)==0) return 0;
		
		MusicController2.currentTrack=trackName;
		
		if(MusicController2.playing)
		{
			// Stop the current track
			SoundManager.clearTrack();
			MusicController2.playing=false;
		}
		
		if(MusicController2.musicVersion>0 && MusicController2.currentTrack.compareTo("")!=0)
		{
			SoundManager.playTrack(MusicController2.currentTrack,looped);
			MusicController2.playing=true;
		}
		
		return 0;
	}
	
	public static int queueTrack(String track, boolean loop)
    {
        MusicController2.queuedTrack=track;
        MusicController2.queuedLoop=loop;

        return 0;
    }

    public static int playQueued()
    {
        if(MusicController2.queuedTrack.length()!=0)
        {
            // When the network state is 1 the queued track is left in place for a later call.
            if(NetworkState.getState()!=1) MusicController2.playTrack(MusicController2.queuedTrack,MusicController2.queuedLoop);
        }

        return 0;
    }

    public static int readSettings(JsonObject buffer)
	{
        JsonObject subBlock = buffer.getObject("mu");
		int v = 0;

        if(subBlock!=null)
        {
            v = subBlock.getInt("v",0);
        }

		// A missing block or a v below 1 leaves the version and prefix untouched and skips "mof".
		if(v < 1)
		{
			return 0;
		}

       MusicController2.musicVersion=2;

        String dirName = "music/version" + String.valueOf(MusicController2.musicVersion) + "/";
	    SoundManager.setPrefix(dirName);

     	int flags = subBlock.getInt("mof",1);
        if(flags==0)
        {
            SoundManager.setPaused(true);
        }
		
		return 0;
	}
}
