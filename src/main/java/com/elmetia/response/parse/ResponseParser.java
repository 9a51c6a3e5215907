/*
 * Turns a network Response into a typed model by switching on its request type code and calling
 * the matching static parser with the response JSON. Each branch catches any exception from its
 * parser, logs it and leaves the result null. Callers therefore get null both for a failed parse
 * and for an unknown request type.
 */
package com.elmetia.response.parse;

import com.kryptanium.util.KTLog;
import com.elmetia.data.ContentModel;
import com.elmetia.data.UserModel;
import com.elmetia.network.Response;

import org.json.JSONObject;

public class ResponseParser implements com.elmetia.network.ResponseParser {

    @Override
    public Object parse(Response responseObject) {
        // Stays null unless a branch below succeeds.
        Object resultObj = null;
        int requestType = responseObject.getRequestType();
        // If this is null, most pagination parsers throw NullPointerException, which the branch
        // catches. DeepLinkPagination instead catches it itself and still returns a model with a
        // null link.
        JSONObject obj = responseObject.getJsonData();
        // Several codes share a parser: 50003 and 80301 both give GameUsersPagination; 80302,
        // 80303, 80304, 80307, 80308 and 80313 give UserModel; 60003 and 60004 give
        // NoticePagination; 60005 and 60006 give RewardsPagination. A code with no case matches
        // nothing, and the method returns null.
        switch (requestType) {
            case 90114: {
                try {
                    // ContentModel and UserModel results come from their own fromJson methods, not
                    // from a Pagination class in this package.
                    resultObj = ContentModel.fromJson(obj);
                } catch (Exception e) {
                    KTLog.e("YpYopingResponseParse", "getProcessdData failed", e);
                }
            }
            break;
            case 500017: {
                try {
                    resultObj = UserPagination.parse(obj);
                } catch (Exception e) {
                    KTLog.e("YpYopingResponseParse", "getProcessdData failed", e);
                }
            }
            break;
            case 50003:
            case 80301:
                try {
                    resultObj = GameUsersPagination.parse(obj);
                } catch (Exception e) {
                    KTLog.e("YpYopingResponseParse", "getProcessdData failed", e);
                }
                break;
            case 80105:
                try {
                    resultObj = InstallationPagination.parse(obj);
                } catch (Exception e) {
                    KTLog.e("YpYopingResponseParse", "getProcessdData failed", e);
                }
                break;
            case 50001:
                try {
                    resultObj = LeaderboardPagination.parse(obj);
                } catch (Exception e) {
                    KTLog.e("YpYopingResponseParse", "getProcessdData failed", e);
                }
                break;
            case 80302:
            case 80303:
            case 80304:
            case 80307:
            case 80308:
            case 80313:
                try {
                    resultObj = UserModel.fromJson(obj);
                } catch (Exception e) {
                    KTLog.e("YpYopingResponseParse", "getProcessdData failed", e);
                }
                break;
            case 80305:
                try {
                    resultObj = GamePagination.parse(obj);
                } catch (Exception e) {
                    KTLog.e("YpYopingResponseParse", "getProcessdData failed", e);
                }
                break;
            case 80306: {
                try {
                    resultObj = EmailPagination.parse(obj);
                } catch (Exception e) {
                    KTLog.e("YpYopingResponseParse", "getProcessdData failed", e);
                }
            }
            break;
            case 60003:
            case 60004:
                try {
                    resultObj = NoticePagination.parse(obj);
                } catch (Exception e) {
                    KTLog.e("YpYopingResponseParse", "getProcessdData failed", e);
                }
                break;
            case 60005:
            case 60006: {
                try {
                    resultObj = RewardsPagination.parse(obj);
                } catch (Exception e) {
                    KTLog.e("YpYopingResponseParse", "getProcessdData failed", e);
                }
            }
            break;
            case 600012: {
                try {
                    resultObj = DeepLinkPagination.parse(obj);
                } catch (Exception e) {
                    KTLog.e("YpYopingResponseParse", "getProcessdData failed", e);
                }
            }
            break;
        }
        return resultObj;
    }

}
