/*
 * Gathers a user's owned items from three independent sections of one response, props, cars and
 * tickets, into the single propList. Each PropItem is built with the constructor argument 1, 5 or
 * 7 for its section. Each section is parsed again as its own JSON, and props and cars carry their
 * own nested TagCode. Only items with a nonzero leftTime are kept. Because parse only appends,
 * reset must be called between parses on the same instance.
 */
package com.galmeto.meshow.room.sns.httpparser;

import android.text.TextUtils;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.room.struct.PropItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyPropsParser extends BaseParser {
    private final String TAG = "MyPropsParser";
    /**
     * Shared result for all three sections, in the order props, then cars, then tickets. It is
     * created once in the constructor and emptied only by reset.
     */
    public ArrayList<PropItem> propList;

    public MyPropsParser() {
        propList = new ArrayList<PropItem>();
    }

    @Override
    public long parse(String jsonString) {
        // -1 without TagCode or on a failure caught by the outer handler. A nonzero code is
        // returned without reading any section.
        long tag = -1;
        try {
            json = new JSONObject(jsonString);
            if (json.has("TagCode")) {
                String tagCodeStr = json.getString("TagCode");
                if (tagCodeStr != null) {
                    tag = Long.parseLong(tagCodeStr);
                } else {
                    tag = -1;
                }
                if (tag == 0) {
                    // The props value is parsed again below as its own JSONObject with its own
                    // TagCode.
                    String propsStr = getString("props");
                    if (!TextUtils.isEmpty(propsStr)) {
                        // This try keeps a bad props section from stopping the cars and tickets
                        // sections. Items added before the failure stay in propList.
                        try {
                            String userPropListStr = null;
                            JSONObject propsJo = new JSONObject(propsStr);
                            JSONArray userPropListJa = null;
                            // The default of -1 means a props section without its own TagCode is
                            // skipped and logged.
                            int propsRc = -1;
                            if (propsJo.has("TagCode")) {
                                // parseInt of a non-numeric code throws and lands in the local
                                // catch.
                                propsRc = Integer.parseInt(propsJo.getString("TagCode"));
                            }
                            if (propsRc == 0) {
                                if (propsJo.has("userPropList")) {
                                    userPropListStr = propsJo
                                            .getString("userPropList");
                                    userPropListJa = new JSONArray(
                                            userPropListStr);
                                    int n = userPropListJa
                                            .length();
                                    for (int i = 0; i < n; i++) {
                                        JSONObject userProp = (JSONObject) userPropListJa
                                                .get(i);
                                        PropItem item = new PropItem(1);
                                        // optLong gives 0 when propId is missing.
                                        item.propId = userProp.optLong("propId");
                                        if (userProp.has("propName")) {
                                            item.name = userProp
                                                    .getString("propName");
                                        }
                                        if (userProp.has("propFileName")) {
                                            item.image = userProp
                                                    .getString("propFileName");
                                        }
                                        if (userProp.has("leftTime")) {
                                            item.leftTime = userProp.getLong("leftTime");
                                        }
                                        // Example: a prop with leftTime 3600 is kept, while one
                                        // with 0 is dropped.
                                        if (item.leftTime != 0) {
                                            propList.add(item);
                                        }
                                    }
                                } else {
                                    DebugLog.error(TAG, "no value userPropList");
                                }
                            } else {
                                DebugLog.error(TAG, "propsRc = -1");
                            }
                        } catch (Exception e) {
                            DebugLog.error(TAG, "get props failed");
                            e.printStackTrace();
                        }
                    } else {
                        DebugLog.error(TAG, "propsStr null");
                    }
                    
                    
                    // Unlike props and tickets, this checks only for null, so an empty string goes
                    // on to the JSONObject parse and is handled by the local catch.
                    String carsStr = getString("cars");
                    if (carsStr != null) {
                        try {
                            String carListStr = null;
                            JSONObject carsJo = new JSONObject(carsStr);
                            JSONArray carListJa = null;
                            int carsRc = -1;
                            // Holds the section-level ucId, 0 if absent. It must be read before
                            // the loop because every car compares its own ucId against it.
                            long userId = 0;
                            if (carsJo.has("TagCode")) {
                                carsRc = Integer.parseInt(carsJo.getString("TagCode"));
                            }
                            if (carsRc == 0) {
                                
                                if (carsJo.has("ucId")) {
                                    userId = carsJo.getLong("ucId");
                                }
                                
                                if (carsJo.has("CarList")) {
                                    carListStr = carsJo
                                            .getString("CarList");
                                    carListJa = new JSONArray(
                                            carListStr);
                                    int n = carListJa
                                            .length();
                                    for (int i = 0; i < n; i++) {
                                        JSONObject userProp = (JSONObject) carListJa
                                                .get(i);
                                        // Each car becomes a PropItem built with 5. nowPrice
                                        // becomes price through optInt, so a non-numeric price
                                        // yields 0.
                                        PropItem item = new PropItem(5);
                                        if (userProp.has("name")) {
                                            item.name = userProp
                                                    .getString("name");
                                        }
                                        if (userProp.has("photo")) {
                                            item.image = userProp
                                                    .getString("photo");
                                        }
                                        if (userProp.has("nowPrice")) {
                                            item.price = userProp.optInt("nowPrice");
                                        }
                                        if (userProp.has("leftTime")) {
                                            item.leftTime = userProp.getLong("leftTime");
                                        }
                                        
                                        // optLong gives 0 when carId is missing.
                                        item.carId = userProp.optLong("carId");
                                        
                                        // Example: with a section ucId of 88, a car with ucId 88
                                        // gets useState 1 and one with 90 gets 2. A car without
                                        // ucId keeps the PropItem default.
                                        if (userProp.has("ucId")) {
                                            item.ucId = userProp
                                                    .getLong("ucId");
                                            // 1 when this car is the one currently in use, otherwise 2
                                            if (userId == userProp
                                                    .getLong("ucId")) {
                                                item.useState = 1;
                                            } else {
                                                item.useState = 2;
                                            }
                                            
                                        }
                                        
                                        // optBoolean gives false when canRenew is missing.
                                        item.canRenew = userProp.optBoolean("canRenew");
                                        // Same leftTime filter as for props.
                                        if (item.leftTime != 0) {
                                            propList.add(item);
                                        }
                                    }
                                } else {
                                    DebugLog.error(TAG, "no value CarList");
                                }
                            } else {
                                DebugLog.error(TAG, "carRc = " + carsRc);
                            }
                        } catch (Exception e) {
                            // Errors in the cars section are only printed, with no log line, and
                            // parsing goes on to tickets.
                            e.printStackTrace();
                        }
                    } else {
                        DebugLog.error(TAG, "no value cars");
                    }
                    
                    
                    
                    // The tickets section has no try of its own, so any failure here goes to the
                    // outer catch and parse returns -1. Props and cars items already in propList
                    // stay there.
                    String ticketsStr = getString("tickets");
                    if (!TextUtils.isEmpty(ticketsStr)) {
                        JSONObject ticketsJo = new JSONObject(ticketsStr);
                        if (ticketsJo.has("ticketList")) {
                            String ticketListStr = ticketsJo.getString("ticketList");
                            JSONArray ticketListJa = new JSONArray(ticketListStr);
                            int ticketNum = ticketListJa.length();
                            for (int i = 0; i < ticketNum; i++) {
                                JSONObject ticketJo = (JSONObject) ticketListJa.get(i);
                                // Tickets carry no nested TagCode, and each entry becomes a
                                // PropItem built with 7.
                                PropItem item = new PropItem(7);
                                if (ticketJo.has("ticketId")) {
                                    // ticket id
                                    item.ticketId = ticketJo.getInt("ticketId");
                                }
                                if (ticketJo.has("icon")) {
                                    // ticket icon
                                    item.image = ticketJo.getString("icon");
                                }
                                if (ticketJo.has("price")) {
                                    // ticket price
                                    item.price = ticketJo.getInt("price");
                                }

                                if (ticketJo.has("startTime")) {
                                    // ticket 开始时间
                                    item.startTime = ticketJo.getLong("startTime");
                                }

                                // leftTime is derived, not sent: endTime 5000000 with the clock at
                                // 3000000 gives 2000000. An endTime already past clamps to 0, so
                                // that ticket is dropped below. endTime is subtracted from
                                // System.currentTimeMillis directly.
                                if (ticketJo.has("endTime")) {
                                    // ticket 剩余时间
                                    item.leftTime = Math.max(ticketJo.getLong("endTime") - System.currentTimeMillis(), 0);
                                }

                                // endTime itself is kept as well, separate from the clamped
                                // leftTime.
                                if (ticketJo.has("endTime")) {
                                    // ticket 结束时间
                                    item.endTime = ticketJo.getLong("endTime");
                                }

                                // Tickets without endTime keep the PropItem default leftTime and
                                // pass only if that default is nonzero.
                                if (item.leftTime != 0) {
                                    propList.add(item);
                                }
                            }
                        } else {
                            DebugLog.verbose(TAG, "no ticketListJa");
                        }
                    } else {
                        DebugLog.verbose(TAG, "no value ticketsStr");
                    }
                    
                    // Logs the combined count of kept items from all three sections.
                    if (propList != null) {
                        DebugLog.verbose(TAG, "get props size=>"
                                + propList.size());
                    } else {
                        DebugLog.error(TAG, "something is wrong and propList null");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Forces -1 even when the outer TagCode was 0.
            tag = -1;
        }
        return tag;
    }
    
    /**
     * Empties propList and drops the parsed json, so the same instance can parse a new response
     * without keeping old items.
     */
    public void reset() {
        this.propList.clear();
        this.json = null;
    }
}
