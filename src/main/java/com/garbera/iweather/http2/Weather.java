/*
 * Maps numeric weather codes to icon-style names, with each constant pairing one name and one
 * code. The static getName(int) scans values() and returns the name of the first constant whose
 * code matches. Several codes share a name (12, 13 and 14 all give "chancerain"), so the mapping
 * is not reversible. Codes 9, 10, 27 and 28 have no constant, and getName returns null for them as
 * for any other unknown code.
 */
package com.garbera.iweather.http2;

public enum Weather {

	    Sunny("sunny", 1),//晴（日）
	    Mostly_Sunny("mostlysunny", 2),//少云（日）
	    Partly_Sunny("partlysunny", 3), //晴间多云（日）
	    Intermittent_Clouds("partlycloudy", 4),//多云少云（日）
	    Hazy_Sunshine("hazy", 5),//薄雾（日）
	    Mostly_Cloudy("mostlycloudy", 6),    //大部多云（日）
	    Cloudy("cloudy", 7),//多云（日）
	    Overcast("partlycloudy", 8),//阴（日）
	    Fog("fog", 11),//雾（日）
	    Showers("chancerain", 12), //阵雨
	    Mostly_CloudyWithShowers("chancerain", 13),//大部多云有雨(日）
	    Partly_SunnyWithShowers("chancerain", 14),//晴间有雨（日）
	    T_Storms("tstorms", 15),//雷雨(日）
	    Mostly_CloudyWithT_Storms("chancetstorms", 16),//大部多云有雷雨(日）
	    Partly_SunnyWithT_Storms("chancetstorms", 17),//晴间有雷雨(日）
	    Rain("rain", 18),//有雨（日）
	    Flurries("flurries", 19),//小雪（日）
	    Mostly_CloudyWithFlurries("chanceflurries", 20),//大部多云有小雪（日）
	    Partly_SunnyWithFlurries("chanceflurries", 21), //晴间有雪（日）
	    Snow("snow", 22),//雪（日）
	    Mostly_CloudyWithSnow("snow", 23), //大部有雪（日）
	    Ice("chancesleet", 24),//冰（日）
	    Sleet("sleet", 25),//雨夹雪（日）
	    Freezing_Rain("sleet", 26),//冻雨（日）
	    RainAndSnow("chancesleet", 29),//雨雪天气（日）
	    Hot("Hot", 30), //热（日）
	    Cold("Cold", 31), //冷（日）
	    Windy("clear", 32),//有风（日）
	    ClearInNight("clear", 33),//晴（夜）
	    Mostly_ClearInNight("clear", 34),//大部晴朗（夜）
	    Partly_CloudyInNight("partlycloudy", 35),//晴间多云（夜）
	    Intermittent_CloudsInNight("partlycloudy", 36),//少云（夜）
	    Hazy_MoonlightInNight("hazy", 37),//薄雾(夜)
	    Mostly_CloudyInNight("mostlycloudy", 38),    //大部多云（夜）
	    Partly_CloudyWithShowersInNight("chancerain", 39),//晴间多云有阵雨（夜）
	    Mostly_CloudyWithShowersInNight("chancerain", 40),//大部多云有雨(夜)
	    Partly_CloudyWithT_StormsInNight("chancetstorms", 41),//晴间多云有雷雨(夜)
	    Mostly_CloudyWithT_StormsInNight("chancetstorms", 42),//大部多云有雷雨(夜)
	    Mostly_CloudyWithFlurriesInNight("chanceflurries", 43), //大部多云有小雪（夜）
	    Mostly_CloudyWithSnowInNight("chancesnow", 44);//大部多云有雪(夜)
	    
	    
	    
	    

	    /**
	     * This field shadows Enum.name() only inside the enum, so getName(1) returns "sunny" while
	     * Sunny.name() still returns "Sunny".
	     */
	    private String name;
	    private int code;

	    Weather(String name, int code) {
	        this.name = name;
	        this.code = code;
	    }

	    /**
	     * Linear scan over all constants on each call; the codes are unique, so at most one
	     * constant can match.
	     */
	    public static String getName(int code) {
	        for (Weather c : Weather.values()) {
	            if (c.getCode() == code) {
	                return c.name;
	            }
	        }
	        return null;
	    }

	    public int getCode() {
	        return code;
	    }

	    public String getName() {
	        return name;
	    }

	    /**
	     * Changes the code on the shared enum constant, which affects every later getName(int)
	     * lookup in the process.
	     */
	    public void setCode(int code) {
	        this.code = code;
	    }

	    /**
	     * Likewise replaces the name seen by both getName methods for every user of this constant.
	     */
	    public void setName(String name) {
	        this.name = name;
	    }
	}
