/*
 * Wraps SoundManager with a version gate, a base path, the "so" settings block, preloading and
 * unloading by name, and the choice of match sounds. A soundVersion of 0 makes playSound and
 * playSoundAt return null. loadSoundBank and readSettings both set the version to 2, while
 * playOneShot and stopSound ignore the version.
 */
package com.solvelix.adventuresmash;

class SoundSettings {
    /**
    * Version of sounds to play, 0 means no sound
    */
    static int soundVersion=0;
	
	/**
	 * Acts only on a change, so repeated calls keep the base path; 2 gives "sound/version2/" and 0
	 * gives "".
	 */
	public static int setSoundVersion(int version)
	{
        if(soundVersion!=version)
        {
           	soundVersion=version;
			if(soundVersion!=0)
			{
				String path = "sound/version" + String.valueOf(soundVersion) + "/";
				SoundManager.setBasePath(path);
			}
			else SoundManager.setBasePath("");
        }

        return 0;
	}
	
	public static int loadSoundBank()
	{
		SoundManager.setTrack("bank/");
		
		setSoundVersion(2);
		SoundManager.enablePreload();
		
		return 0;
	}
	
	public static int writeSettings(JsonObject buffer)
	{
        JsonObject soundObj = new JsonObject().init();

		// "sof" is written only while sound is disabled, as 0.
		if(SoundManager.isDisabled())
        {
            soundObj.putInt("sof",0);
        }
		
        buffer.putObject("so", soundObj);

		return 0;
	}

    /**
     * Both branches force version 2, and "sof" can only switch sound off, never back on.
     */
    public static int readSettings(JsonObject buffer)
	{
		JsonObject soundObj = buffer.getObject("so");

        if(soundObj != null)
        {
			setSoundVersion(2);

			//Force off if mute set
            if(soundObj.getInt("sof",1)==0)
            {
                SoundManager.setDisabled(true);
            }
		}
        else
        {
            // Force a version
			setSoundVersion(2);
		}

		return 0;
	}

	public static SoundInstance playSound(String sound, int inst, int reps, boolean isUI)
	{
		if(soundVersion==0 || sound.compareTo("")==0)
		{
			return null;
		}
	
		return SoundManager.playNamed(sound,reps,1.0f,inst,isUI,false);
	}
	
	public static SoundInstance playSoundAt(String sound, float pan, int group, int instance, boolean isUI)
	{
		if(soundVersion==0 || sound.compareTo("")==0)
		{
			return null;
		}
	
		// pan, group and instance go to playDirect.
		return SoundManager.playDirect(sound,pan,group,instance,false);
	}
	
	/**
	 * Only preloads the named sound for the given instance and UI flag; it does not play it.
	 */
	public static int playOneShot(String sound, int inst, boolean isUI)
	{
		if(sound.compareTo("")!=0)
		{
			SoundManager.preloadSound(sound,inst,isUI);
		}
	
		return 0;
	}
	
	public static int stopSound(String sound, int inst)
	{
		if(sound.compareTo("")!=0)
		{
			SoundManager.unloadSound(sound,inst);
		}
		
		return 0;
	}
	
	/**
	 * Preloads a fixed list as UI sounds on instance 0. The list includes match3_01 to match3_11,
	 * match_4, match_5 and t_match, which playMatchSound falls back to.
	 */
	public static int preloadSounds()
	{
		playOneShot("button_1",0,true);
		playOneShot("click_play",0,true);
		playOneShot("popup_message",0,true);
		playOneShot("menu_gear",0,true);
		
		playOneShot("move_token",0,true);
		playOneShot("invalid_move",0,true);
		playOneShot("swap_token_drop",0,true);
		playOneShot("swap_token_highlight",0,true);
		
		playOneShot("token_highlight",0,true);
		playOneShot("token_drop",0,true);
		playOneShot("match_stars",0,true);
		playOneShot("match_4stars",0,true);
	
		playOneShot("match3_top",0,true);
		playOneShot("match3_01",0,true);
		playOneShot("match3_02",0,true);
		playOneShot("match3_03",0,true);
		playOneShot("match3_04",0,true);
		playOneShot("match3_05",0,true);
		playOneShot("match3_06",0,true);
		playOneShot("match3_07",0,true);
		playOneShot("match3_08",0,true);
		playOneShot("match3_09",0,true);
		playOneShot("match3_10",0,true);
		playOneShot("match3_11",0,true);
		playOneShot("match_fists",0,true);
		
		playOneShot("match_4",0,true);
		playOneShot("match_5",0,true);
		playOneShot("t_match",0,true);
		
		playOneShot("token_explode",0,true);
		playOneShot("token_jiggle",0,true);
		playOneShot("token_doubleup",0,true);	
		
		playOneShot("ability_bar_progress",0,true);
		playOneShot("ability_charged",0,true);
		playOneShot("ability_ready_jiggle",0,true);
		
		playOneShot("open_options_menu",0,true);	
		playOneShot("stars_added_to_score",0,true);
		playOneShot("life_decrease",0,true);
		playOneShot("extra_turn",0,true);

        return 0;
	}
	
	/**
	 * match takes the values 1, 2, 4, 8 or 16. For a match of 1 with a non-attack color and a
	 * primary ability, the sound is the color's cutscene when the ability's color differs, and the
	 * ability's musicTrack when it is the same.
	 */
	public static int playMatchSound(int match, CharacterState character, AttackConfig color, int count)
	{
		String sound = "";

		if(match==1 && !color.attack && character.getPrimaryAbility()!=null)
		{
            if(character.getPrimaryAbility().color!=color)
            {
                sound=color.cutscene;
            }
			else
			{
			    sound=character.getPrimaryAbility().musicTrack;
			}
		}
	
		if(sound.length()==0)
		{
        	if(match==1)
        	{
                sound=color.message3;
        	}
        	else if(match==2)
        	{
        		sound=color.message4;
        	}
        	else if(match==4)
        	{
        		sound=color.message4;
        	}
        	else if(match==8)
        	{
        		sound=color.multiline;
        	}
        	else if(match==16)
        	{
        		sound=color.message5;
        	}

			// Pick one of the numbered variants
			if(sound.length()!=0 && color.scale3!=0)
	        {
	            // Appends a numbered variant; for example, with scale3 at 3 and random returning
	            // 1.7, the suffix is "_02".
	            sound = sound + "_0" + String.valueOf(((int) RandomUtil.random(color.scale3))+1);
	        }
	
			if(sound.length()==0)
	        {
	            // Default sounds
		
	            if(match==1)
	            {
			        // A count below 10 gives "match3_0" plus the count, so 7 gives "match3_07"; 10
			        // gives match3_10 and anything above gives match3_11.
			        if(count<10)
			        {
                        SoundSettings.playSound("match3_0" + String.valueOf(count),0,0,false);
			        }
					else if(count==10)
					{
					    SoundSettings.playSound("match3_10",0,0,false);
					}
					else
					{
					    SoundSettings.playSound("match3_11",0,0,false);
					}
	            }
	            else if(match==2)
	            {
				    SoundSettings.playSound("match_4",0,0,false);
	            }
	            else if(match==4)
	            {
				    SoundSettings.playSound("match_4",0,0,false);
	            }
	            else if(match==8)
	            {
				    SoundSettings.playSound("t_match",0,0,false);
	            }
	            else if(match==16)
	            {
				    SoundSettings.playSound("match_5",0,0,false);
	            }
			}
		}

		// Fallback sounds were already played on instance 0 and leave sound empty, so only a
		// chosen sound plays here, on instance 1.
		if(sound.length()!=0)
		{
		    SoundSettings.playSound(sound,1,0,false);
		}

        return 0;
	}
}
