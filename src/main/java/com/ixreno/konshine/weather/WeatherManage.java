/*
 * Fetches one city's weather over HTTP and turns the response text into a CityWeatherInfo holding
 * current conditions, yesterday's weather, a forecast list and a list of ZhiShu entries.
 * queryWeather sends the request through HttpUtil and passes the body to analysisWeatherInfo,
 * which picks a JSON or an XML parser from the request URL's prefix. Either path returns null for
 * a failed request or parse, and the caller sees that null through the listener. The XML path is
 * stateful: it tracks which section it is in with flags that later tags read, so tag order
 * matters. The two private helpers handle the timestamp and the current-date string.
 */
package com.ixreno.konshine.weather;

import android.util.Log;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Holds only static methods and keeps no state, so each call builds its own parser, formatter and
 * result object.
 */
public class WeatherManage {
    /**
     * Receives the parsed weather of a query, or null when the request or its parse fails. It is
     * called on the request's background thread.
     */
    public interface OnQueryWeatherListener {
        void onWeather(CityWeatherInfo info);
    }

    /**
     * Starts an asynchronous GET for the given city key. The response is parsed in the callback
     * and handed to the listener.
     */
    public static void queryWeather(String cityID, final OnQueryWeatherListener listener){
        // The city key is appended to the query string as given. The prefix of this URL is what
        // later routes the response to the XML branch of analysisWeatherInfo.
        final String url="http://wthrcdn.etouch.cn/WeatherApi?citykey="+cityID;
        // The request runs asynchronously, so queryWeather returns before any result exists and
        // the listener is the only way the result arrives.
        HttpUtil.sendHttpGetRequest(url, new HttpCallbackListener() {
            @Override
            public void onFinish(String response) {
                // The URL is passed along with the body because analysisWeatherInfo decides the
                // format from the URL, not from the response content.
                listener.onWeather(analysisWeatherInfo(response,url));
            }

            @Override
            public void onError(Exception e) {
                // A failed request and a failed parse both reach the listener as null, so the
                // listener cannot tell them apart.
                listener.onWeather(null);
            }
        });
    }
    /**
     * Parses a response body into a CityWeatherInfo. If requestUrl contains the JSON prefix, the
     * body is read as JSON. If it contains one of the two XML prefixes, it is pulled as XML. A URL
     * matching neither returns null without touching the body.
     */
    private static CityWeatherInfo analysisWeatherInfo(String info,String requestUrl){
        // With no URL there is no way to pick a format, so the method gives up before parsing
        // anything.
        if(requestUrl==null)
        {
            return null;
        }
        // Any exception from JSON access, number parsing or XML parsing ends the parse here, is
        // only printed, and gives null.
        try {
            // indexOf != -1 means the prefix may occur anywhere in the URL, not only at its start.
            // The JSON test comes first, so a URL containing both kinds of prefix is parsed as
            // JSON.
            if(requestUrl.indexOf("http://t.weather.sojson.com/api/weather/city/")!=-1){
                // The body must be a JSON object. A non-object or malformed body throws, and the
                // catch below turns that into a null result.
                JSONObject jsonObject=new JSONObject(info);
                // Keys are walked in whatever order the object yields them and matched
                // case-insensitively through toLowerCase. Unknown keys are ignored, except that
                // every key, known or not, still reaches the log call at the end of the loop.
                Iterator it = jsonObject.keys();
                CityWeatherInfo cityWeatherInfo=new CityWeatherInfo();
                while (it.hasNext()){
                    String key=(String)it.next();
                    if(key.toLowerCase().equals("message")){
                        cityWeatherInfo.setMessage(jsonObject.getString(key));
                    }else  if(key.toLowerCase().equals("status")){
                        // getInt fails on a non-numeric status, which aborts the whole parse, not
                        // just this field.
                        cityWeatherInfo.setStatus(jsonObject.getInt(key));
                    }else  if(key.toLowerCase().equals("date")){
                        cityWeatherInfo.setDate(jsonObject.getString(key));
                    }else  if(key.toLowerCase().equals("time")){
                        // The time string is read with the default pattern of parseServerTime. A
                        // value in another layout gives a null time while the rest of the parse
                        // goes on.
                        cityWeatherInfo.setTime(parseServerTime(jsonObject.getString(key),null));
                    }else  if(key.toLowerCase().equals("cityinfo")){
                        // City metadata sits in a nested object. Its keys are matched the same
                        // case-insensitive way, and only four of them are kept.
                        JSONObject jsonCity= jsonObject.getJSONObject(key);
                        if(jsonCity!=null){
                            Iterator cityKeys = jsonCity.keys();
                            while (cityKeys.hasNext()){
                                String cityKey=(String)cityKeys.next();
                                if(cityKey.toLowerCase().equals("city")){
                                    cityWeatherInfo.setCityName(jsonCity.getString(cityKey));
                                }else  if(cityKey.toLowerCase().equals("citykey")){
                                    cityWeatherInfo.setCityKey(jsonCity.getString(cityKey));
                                }else  if(cityKey.toLowerCase().equals("parent")){
                                    cityWeatherInfo.setParent(jsonCity.getString(cityKey));
                                }else  if(cityKey.toLowerCase().equals("updatetime")){
                                    cityWeatherInfo.setUpdateTime(jsonCity.getString(cityKey));
                                }
                            }
                        }
                    }else if(key.toLowerCase().equals("data")){
                        // The weather payload is a nested object holding current readings,
                        // yesterday's day and the forecast array, each handled below.
                        JSONObject weatherObject=jsonObject.getJSONObject(key);
                        if(weatherObject!=null){
                            Iterator i = weatherObject.keys();
                            while (i.hasNext()){
                                String ikey=(String)i.next();
                                if(ikey.toLowerCase().equals("shidu")){
                                    cityWeatherInfo.setHumidity(weatherObject.getString(ikey));
                                }else  if(ikey.toLowerCase().equals("pm25")){
                                    // pm25 and pm10 go through getInt, so a missing number or a
                                    // non-numeric text throws and the whole response yields null.
                                    cityWeatherInfo.setPm25(weatherObject.getInt(ikey));
                                }else  if(ikey.toLowerCase().equals("pm10")){
                                    cityWeatherInfo.setPm10(weatherObject.getInt(ikey));
                                }else   if(ikey.toLowerCase().equals("quality")){
                                    cityWeatherInfo.setQuality(weatherObject.getString(ikey));
                                }else   if(ikey.toLowerCase().equals("wendu")){
                                    // wendu is read as a string and converted with
                                    // Integer.parseInt. A decimal such as "12.5" throws
                                    // NumberFormatException, which also discards the whole result.
                                    int wendu=Integer.parseInt(weatherObject.getString(ikey));
                                    cityWeatherInfo.setTemperature(wendu);
                                }else   if(ikey.toLowerCase().equals("ganmao")){
                                    cityWeatherInfo.setSuggest(weatherObject.getString(ikey));
                                }else   if(ikey.toLowerCase().equals("yesterday")){
                                    // Yesterday is a single object, parsed into one Weather with
                                    // the same key set the forecast entries use below.
                                    JSONObject yesterdayObject=weatherObject.getJSONObject(ikey);
                                    if(yesterdayObject!=null){
                                        Iterator iterator = yesterdayObject.keys();
                                        // Only keys present in the object are set. A Weather built
                                        // from an object without, say, "sunset" keeps whatever
                                        // default Weather gives that field.
                                        Weather yesterdayWeather=new Weather();
                                        while (iterator.hasNext()){
                                            String ii=(String)iterator.next();
                                            if(ii.toLowerCase().equals("date")){
                                                yesterdayWeather.setDate(yesterdayObject.getString(ii));
                                            }else  if(ii.toLowerCase().equals("high")){
                                                // The temperature text is cut at its first space and
                                                // keeps that space. For "high 12℃", indexOf gives 4
                                                // and substring(4) leaves " 12℃". A text without a
                                                // space is stored unchanged.
                                                String temperature=yesterdayObject.getString(ii);
                                                int index=temperature.indexOf(" ");
                                                if(index!=-1){
                                                    temperature=temperature.substring(index);
                                                }
                                                yesterdayWeather.setHighTemperature(temperature);
                                            }else  if(ii.toLowerCase().equals("low")){
                                                String temperature=yesterdayObject.getString(ii);
                                                int index=temperature.indexOf(" ");
                                                if(index!=-1){
                                                    temperature=temperature.substring(index);
                                                }
                                                yesterdayWeather.setLowTemperature(temperature);
                                            }else  if(ii.toLowerCase().equals("week")){
                                                yesterdayWeather.setWeek(yesterdayObject.getString(ii));
                                            }else  if(ii.toLowerCase().equals("sunrise")){
                                                yesterdayWeather.setSunrise(yesterdayObject.getString(ii));
                                            }else  if(ii.toLowerCase().equals("sunset")){
                                                yesterdayWeather.setSunset(yesterdayObject.getString(ii));
                                            }else  if(ii.toLowerCase().equals("aqi")){
                                                yesterdayWeather.setAqi(yesterdayObject.getInt(ii));
                                            }else  if(ii.toLowerCase().equals("fx")){
                                                yesterdayWeather.setDayWindDirection(yesterdayObject.getString(ii));
                                            }else  if(ii.toLowerCase().equals("fl")){
                                                yesterdayWeather.setDayWindlevel(yesterdayObject.getString(ii));
                                            }else  if(ii.toLowerCase().equals("type")){
                                                yesterdayWeather.setDayType(yesterdayObject.getString(ii));
                                            }else  if(ii.toLowerCase().equals("notice")){
                                                yesterdayWeather.setNotice(yesterdayObject.getString(ii));
                                            }
                                        }
                                        // Yesterday is attached only after all its keys are read,
                                        // so a throw part-way through leaves it unset, and the
                                        // whole result is discarded anyway.
                                        cityWeatherInfo.setYesterday(yesterdayWeather);
                                    }
                                }else   if(ikey.toLowerCase().equals("forecast")){
                                    // getJSONArray throws if "forecast" is not an array, which
                                    // ends the parse with null.
                                    JSONArray weatherArray= weatherObject.getJSONArray(ikey);
                                    // An empty array leaves the forecast unset instead of storing
                                    // an empty list.
                                    if(weatherArray!=null && weatherArray.length()>0){
                                        List<Weather> weatherList=new ArrayList<Weather>();
                                        // Entries are added in array order, so list index i
                                        // matches array index i.
                                        for(int iy=0;iy<weatherArray.length();iy++){
                                            JSONObject weatherJSONObject=weatherArray.getJSONObject(iy);
                                            if(weatherJSONObject!=null){
                                                Iterator iterator = weatherJSONObject.keys();
                                                // Each entry gets a fresh Weather, so fields never
                                                // carry over from the previous day. The key handling
                                                // mirrors the yesterday block, including the
                                                // space-cut temperatures.
                                                Weather weather=new Weather();
                                                while (iterator.hasNext()){
                                                    String ii=(String)iterator.next();
                                                    if(ii.toLowerCase().equals("date")){
                                                        weather.setDate(weatherJSONObject.getString(ii));
                                                    }else  if(ii.toLowerCase().equals("high")){
                                                        String temperature=weatherJSONObject.getString(ii);
                                                        int index=temperature.indexOf(" ");
                                                        if(index!=-1){
                                                            temperature=temperature.substring(index);
                                                        }
                                                        weather.setHighTemperature(temperature);
                                                    }else  if(ii.toLowerCase().equals("low")){
                                                        String temperature=weatherJSONObject.getString(ii);
                                                        int index=temperature.indexOf(" ");
                                                        if(index!=-1){
                                                            temperature=temperature.substring(index);
                                                        }
                                                        weather.setLowTemperature(temperature);
                                                    }else  if(ii.toLowerCase().equals("week")){
                                                        weather.setWeek(weatherJSONObject.getString(ii));
                                                    }else  if(ii.toLowerCase().equals("sunrise")){
                                                        weather.setSunrise(weatherJSONObject.getString(ii));
                                                    }else  if(ii.toLowerCase().equals("sunset")){
                                                        weather.setSunset(weatherJSONObject.getString(ii));
                                                    }else  if(ii.toLowerCase().equals("aqi")){
                                                        weather.setAqi(weatherJSONObject.getInt(ii));
                                                    }else  if(ii.toLowerCase().equals("fx")){
                                                        weather.setDayWindDirection(weatherJSONObject.getString(ii));
                                                    }else  if(ii.toLowerCase().equals("fl")){
                                                        weather.setDayWindlevel(weatherJSONObject.getString(ii));
                                                    }else  if(ii.toLowerCase().equals("type")){
                                                        weather.setDayType(weatherJSONObject.getString(ii));
                                                    }else  if(ii.toLowerCase().equals("notice")){
                                                        weather.setNotice(weatherJSONObject.getString(ii));
                                                    }
                                                }
                                                weatherList.add(weather);
                                            }
                                        }
                                        // The list is stored once every entry is built. A failing
                                        // entry throws before this line is reached.
                                        cityWeatherInfo.setForecast(weatherList);
                                    }
                                }
                            }
                        }
                    }
                    // Logs every top-level key at error level, whether or not it was recognised.
                    Log.e("analysisWeatherInfo","KEY="+key);
                }//end while
                // Top-level keys not handled above leave their fields at CityWeatherInfo defaults,
                // so a partial object still comes back as a non-null result.
                return cityWeatherInfo;
            }else if(requestUrl.indexOf("http://wthrcdn.etouch.cn/WeatherApi?city=")!=-1||requestUrl.indexOf("http://wthrcdn.etouch.cn/WeatherApi?citykey=")!=-1){
                // A new pull parser is made per call, so concurrent queries never share parser
                // state.
                XmlPullParserFactory factory=XmlPullParserFactory.newInstance();
                XmlPullParser pp=factory.newPullParser();
                pp.setInput(new StringReader(info));
                // The loop works on event types. START_TAG events do the reading, and END_TAG
                // events close off the yesterday, forecast and zhishus sections.
                int eventType=pp.getEventType();
                // isYesterday, isForecast and isZhiShus mark the section being read. At most one
                // of them is set at a time, because every branch that sets one clears the other
                // two.
                boolean isYesterday=false;
                boolean isForecast=false;
                // false while inside a day element, true while inside a night element
                boolean isDayorNight=false;
                // weather collects yesterday's values, and forecastWeather collects the forecast
                // day being read now.
                Weather weather=null;
                Weather forecastWeather=null;
                // The forecast and ZhiShu lists stay null until their section's start tag is seen.
                // Entry tags arriving before that are ignored by the null checks below.
                List<Weather> weatherList=null;
                // zhiShu is the ZhiShu entry being filled. It is pushed to zhiShuList when the
                // next zhishu tag opens or when the zhishus section closes.
                boolean isZhiShus=false;
                ZhiShu zhiShu=null;
                List<ZhiShu> zhiShuList=null;


                CityWeatherInfo cityWeatherInfo=new CityWeatherInfo();
                // The XML carries no full date, so the date is the device's current day from
                // getCurrentDate.
                cityWeatherInfo.setDate(getCurrentDate());
                // The time is the moment of parsing, not a time sent by the server.
                cityWeatherInfo.setTime(new Date(System.currentTimeMillis()));
                while(eventType!=XmlPullParser.END_DOCUMENT){
                    // getName is read before the switch for every event. For START_TAG and END_TAG
                    // it is the element name, so the null check below guards the other event
                    // kinds.
                    String name=pp.getName();
                    switch(eventType){
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            if(name!=null){
                                // Top-level fields clear every section flag. The reused tag names
                                // fengli and fengxiang match here only outside the forecast, so a
                                // forecast day's wind goes to the forecast branches below.
                                if(name.toLowerCase().equals("city")){
                                    cityWeatherInfo.setCityName(pp.nextText());
                                    isYesterday=false;
                                    isForecast=false;
                                    isZhiShus=false;
                                }else if(name.toLowerCase().equals("updatetime")){
                                    cityWeatherInfo.setUpdateTime(pp.nextText());
                                    isYesterday=false;
                                    isForecast=false;
                                    isZhiShus=false;
                                }else if(name.toLowerCase().equals("wendu")){
                                    // An empty wendu element leaves the temperature at its
                                    // default. A non-integer text throws and ends the parse with
                                    // null.
                                    String temperature=pp.nextText();
                                    if(temperature!=null && temperature.length()>0){
                                        cityWeatherInfo.setTemperature(Integer.parseInt(temperature));
                                    }
                                    isYesterday=false;
                                    isForecast=false;
                                    isZhiShus=false;
                                }else if(name.toLowerCase().equals("fengli")&&!isForecast){
                                    cityWeatherInfo.setWindlevel(pp.nextText());
                                    isYesterday=false;
                                    isForecast=false;
                                    isZhiShus=false;
                                }else if(name.toLowerCase().equals("shidu")){
                                    cityWeatherInfo.setHumidity(pp.nextText());
                                    isYesterday=false;
                                    isForecast=false;
                                    isZhiShus=false;
                                }else if(name.toLowerCase().equals("fengxiang")&&!isForecast){
                                    cityWeatherInfo.setWindDirection(pp.nextText());
                                    isYesterday=false;
                                    isForecast=false;
                                    isZhiShus=false;
                                }else if(name.toLowerCase().equals("sunrise_1")){
                                    cityWeatherInfo.setSunrise(pp.nextText());
                                    isYesterday=false;
                                    isForecast=false;
                                    isZhiShus=false;
                                }else if(name.toLowerCase().equals("sunset_1")){
                                    cityWeatherInfo.setSunset(pp.nextText());
                                    isYesterday=false;
                                    isForecast=false;
                                    isZhiShus=false;
                                }else if(name.toLowerCase().equals("yesterday")){
                                    // The yesterday section starts a new Weather. Any earlier one
                                    // not yet stored is dropped, because only the end tag stores
                                    // it.
                                    if(!isYesterday){
                                        isYesterday=true;
                                    }
                                    isForecast=false;
                                    isZhiShus=false;
                                    weather=new Weather();
                                }else if(name.toLowerCase().equals("forecast")){
                                    // Each forecast start tag replaces the list, so a second
                                    // forecast section would discard the first one's days.
                                    isForecast=true;
                                    isYesterday=false;
                                    isZhiShus=false;
                                    weatherList=new ArrayList<Weather>();
                                }else if(name.toLowerCase().equals("zhishus")){
                                    // The zhishus section gets a fresh list. Entries are added one
                                    // step late, as each next zhishu tag or the closing tag
                                    // flushes the previous one.
                                    isZhiShus=true;
                                    isForecast=false;
                                    isYesterday=false;
                                    zhiShuList=new ArrayList<ZhiShu>();
                                }else if((name.toLowerCase().equals("date_1"))&&isYesterday){
                                    if(weather!=null){
                                        String date= pp.nextText();
                                        if(date!=null&&date.length()>0){
                                            // The text is split where the weekday marker "星期"
                                            // starts. The part before it becomes the date and the
                                            // rest, marker included, the week. A text without the
                                            // marker sets neither field.
                                            int index=date.indexOf("星期");
                                            if(index!=-1){
                                                String datestr=date.substring(0,index);
                                                String week=date.substring(index);
                                                weather.setDate(datestr);
                                                weather.setWeek(week);
                                            }
                                        }
                                    }
                                }else if((name.toLowerCase().equals("high_1"))&&isYesterday){
                                    if(weather!=null){
                                        String temperature=pp.nextText();
                                        // Like the JSON path, the text is cut at its first space
                                        // and the space is kept. "high 12℃" becomes " 12℃".
                                        int index=temperature.indexOf(" ");
                                        if(index!=-1){
                                            temperature=temperature.substring(index);
                                        }
                                        weather.setHighTemperature(temperature);
                                    }
                                }else if((name.toLowerCase().equals("low_1"))&&isYesterday){
                                    if(weather!=null){
                                        String temperature=pp.nextText();
                                        int index=temperature.indexOf(" ");
                                        if(index!=-1){
                                            temperature=temperature.substring(index);
                                        }
                                        weather.setLowTemperature(temperature);
                                    }
                                }else if((name.toLowerCase().equals("day_1"))&&isYesterday){
                                    // day_1 and night_1 only switch isDayorNight. The type, fx and
                                    // fl tags that follow read it to choose the day or night
                                    // field, so those tags must come after their day or night
                                    // element.
                                    isDayorNight=false;
                                }else if((name.toLowerCase().equals("night_1"))&&isYesterday){
                                    isDayorNight=true;
                                }else if((name.toLowerCase().equals("type_1"))&&isYesterday){
                                    if(weather!=null){
                                        String type=pp.nextText();
                                        // isDayorNight is shared with the forecast section and is
                                        // not reset between sections, so a type tag appearing
                                        // before any day or night tag goes to whichever side was
                                        // set last.
                                        if(isDayorNight){
                                            weather.setNightType(type);
                                        }else{
                                            weather.setDayType(type);
                                        }
                                    }
                                }else if((name.toLowerCase().equals("fx_1"))&&isYesterday){
                                    if(weather!=null){
                                        String dir=pp.nextText();
                                        if(isDayorNight){
                                            weather.setNightWindDirection(dir);
                                        }else{
                                            weather.setDayWindDirection(dir);
                                        }
                                    }
                                }else if((name.toLowerCase().equals("fl_1"))&&isYesterday){
                                    if(weather!=null){
                                        String level=pp.nextText();
                                        if(isDayorNight){
                                            weather.setNightWindlevel(level);
                                        }else{
                                            weather.setDayWindlevel(level);
                                        }
                                    }
                                }else if(name.toLowerCase().equals("weather")&&isForecast){
                                    // A forecast day is stored only when the next weather tag
                                    // opens or the forecast closes. Here the previous day is
                                    // pushed and a new one started.
                                    if(weatherList!=null){
                                        // On the first weather tag forecastWeather is null, so
                                        // nothing is added. For three weather elements this adds
                                        // days one and two here, and the closing forecast tag adds
                                        // day three.
                                        if(forecastWeather!=null){
                                            weatherList.add(forecastWeather);
                                        }
                                        forecastWeather=new Weather();
                                    }
                                }else if(name.toLowerCase().equals("date")&&isForecast){
                                    // Forecast dates use the same weekday-marker split as
                                    // yesterday's date_1.
                                    if(forecastWeather!=null){
                                        String date= pp.nextText();
                                        if(date!=null&&date.length()>0){
                                            int index=date.indexOf("星期");
                                            if(index!=-1){
                                                String datestr=date.substring(0,index);
                                                String week=date.substring(index);
                                                forecastWeather.setDate(datestr);
                                                forecastWeather.setWeek(week);
                                            }
                                        }
                                    }
                                }else if(name.toLowerCase().equals("high")&&isForecast){
                                    if(forecastWeather!=null){
                                        String temperature=pp.nextText();
                                        int index=temperature.indexOf(" ");
                                        if(index!=-1){
                                            temperature=temperature.substring(index);
                                        }
                                        forecastWeather.setHighTemperature(temperature);
                                    }
                                }else if(name.toLowerCase().equals("low")&&isForecast){
                                    if(forecastWeather!=null){
                                        String temperature=pp.nextText();
                                        int index=temperature.indexOf(" ");
                                        if(index!=-1){
                                            temperature=temperature.substring(index);
                                        }
                                        forecastWeather.setLowTemperature(temperature);
                                    }
                                }else if(name.toLowerCase().equals("day")&&isForecast){
                                    isDayorNight=false;
                                }else if(name.toLowerCase().equals("night")&&isForecast){
                                    isDayorNight=true;
                                }else if(name.toLowerCase().equals("type")&&isForecast){
                                    if(forecastWeather!=null){
                                        String type=pp.nextText();
                                        if(isDayorNight){
                                            forecastWeather.setNightType(type);
                                        }else{
                                            forecastWeather.setDayType(type);
                                        }
                                    }
                                }else if(name.toLowerCase().equals("fengxiang")&&isForecast){
                                    if(forecastWeather!=null){
                                        String direction=pp.nextText();
                                        if(isDayorNight){
                                            forecastWeather.setNightWindDirection(direction);
                                        }else{
                                            forecastWeather.setDayWindDirection(direction);
                                        }
                                    }
                                }else if(name.toLowerCase().equals("fengli")&&isForecast){
                                    if(forecastWeather!=null){
                                        String level=pp.nextText();
                                        if(isDayorNight){
                                            forecastWeather.setNightWindlevel(level);
                                        }else{
                                            forecastWeather.setDayWindlevel(level);
                                        }
                                    }
                                }else if(name.toLowerCase().equals("zhishu")&&isZhiShus){
                                    // ZhiShu entries follow the same one-behind pattern as
                                    // forecast days. The first zhishu tag only creates an entry,
                                    // and each later one flushes the previous.
                                    if(zhiShuList!=null){
                                        if(zhiShu!=null){
                                            zhiShuList.add(zhiShu);
                                        }
                                        // A new entry is created with a null argument. Its fields
                                        // are then filled from the name, value and detail tags
                                        // that follow.
                                        zhiShu=new ZhiShu(null);
                                    }
                                }else if(name.toLowerCase().equals("name")&&isZhiShus){
                                    // name, value and detail count only inside the zhishus
                                    // section, and they are skipped until the first zhishu tag has
                                    // created an entry.
                                    if(zhiShu!=null){
                                        zhiShu.setName(pp.nextText());
                                    }
                                }else if(name.toLowerCase().equals("value")&&isZhiShus){
                                    if(zhiShu!=null){
                                        zhiShu.setValue(pp.nextText());
                                    }
                                }else if(name.toLowerCase().equals("detail")&&isZhiShus){
                                    if(zhiShu!=null){
                                        zhiShu.setDetail(pp.nextText());
                                    }
                                }
                            }
                            break;

                        // Only the three section elements need work on closing. Every other end
                        // tag passes through.
                        case XmlPullParser.END_TAG:
                            // On END_TAG the name is always present, so toLowerCase here does not
                            // need the null guard used for START_TAG.
                            if(name.toLowerCase().equals("yesterday")){
                                isYesterday=false;
                                // Yesterday's Weather is attached only when its section closes. A
                                // document without the closing tag leaves it unset.
                                cityWeatherInfo.setYesterday(weather);
                            }else if(name.toLowerCase().equals("forecast")){
                                if(weatherList!=null){
                                    // This flushes the last forecast day, which no later weather
                                    // tag pushed. If the section held no weather element,
                                    // forecastWeather is null and a null entry is added.
                                    weatherList.add(forecastWeather);
                                }
                                // Closing the forecast stores the list and clears isForecast, so
                                // later fengli and fengxiang tags count as current readings again.
                                cityWeatherInfo.setForecast(weatherList);
                                isForecast=false;
                            }else if(name.toLowerCase().equals("zhishus")){
                                if(zhiShuList!=null){
                                    // The last ZhiShu entry is flushed the same way the last
                                    // forecast day is, and the list is stored when the section
                                    // ends.
                                    zhiShuList.add(zhiShu);
                                }
                                cityWeatherInfo.setZhiShuList(zhiShuList);
                                isZhiShus=false;
                            }
                            break;
                    }//end switch
                    // Moving to the next event comes after the switch. The branches that call
                    // nextText have already consumed the element's text and end tag, so those end
                    // tags never reach the END_TAG case.
                    eventType=pp.next();
                }//end while
                // A document that parses without error returns an object even if none of the
                // expected tags appeared, with only the date and time set.
                return cityWeatherInfo;
            }
        } catch (Exception e) {
            // The exception is printed and swallowed, so callers only ever see null for a failed
            // parse.
            e.printStackTrace();
        }
        // Reached after an exception, or when the URL matches neither prefix.
        return null;
    }
    /**
     * Parses a server time string with the given pattern, or with the default when the pattern is
     * null or empty, and returns null if parsing throws.
     */
    private static Date parseServerTime(String time,String parrten){
        // With the default pattern, a text in year-month-day hour:minute:second form such as
        // "2000-01-01 08:00:00" parses. A text without the seconds does not.
        String parrtenS="yyyy-MM-dd HH:mm:ss";
        if(parrten!=null&&!parrten.isEmpty()){
            parrtenS=parrten;
        }
        // A new formatter is made per call, so this method shares no SimpleDateFormat across
        // threads.
        SimpleDateFormat pdfs=new SimpleDateFormat(parrtenS, Locale.CHINESE);
        // The text is read as GMT+8 wall-clock time, so the resulting Date is the same instant
        // wherever the device is set.
        pdfs.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        Date t=null;
        try {

            // Any parse exception, whatever the input, is swallowed here and leaves t null.
            t=pdfs.parse(time);
        } catch (Exception e) {
        }
        return t;
    }
    /**
     * Returns today's date as eight digits, year then month then day, used as the XML branch's
     * date.
     */
    private static String getCurrentDate(){
        // No time zone is set, so the date follows the device's default zone, unlike
        // parseServerTime, which fixes GMT+8.
        SimpleDateFormat dateFormat=new SimpleDateFormat("yyyyMMdd");
        return dateFormat.format(new Date(System.currentTimeMillis()));
    }
}
