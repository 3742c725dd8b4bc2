/*
 * Holds process-wide app state as static fields, and defines the enums that turn the sync
 * protocol's numeric codes into named constants and back. A received number goes through an enum's
 * fromInteger, which returns null for any number it has no case for. A constant to be sent goes
 * back to its number through fromMessage as a decimal string, or through intfromMessage as an int
 * for MessageDataType. ScreenSyncMessage.fromInteger also reads Config.screenSyncVersion, so the
 * same number can decode to a different constant once that setting changes. The other fields are
 * shared slots that other screens read and assign directly, with no locking, so each holds
 * whatever value was most recently stored from any thread.
 */
package jalsanor.hamastars.ebook.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.webkit.CookieManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import jalsanor.hamastars.ebook.EPubReader.Database.EPubDatabaseOpenHelper;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.MotherBoard.GeneralProcedureSlice;
import jalsanor.hamastars.ebook.bookcaseView.NewBookV2;
import jalsanor.hamastars.ebook.database.SellingDataOpenHelper;
import jalsanor.hamastars.ebook.synchronism.WebCamView;
import jalsanor.hamastars.ebook.view.TextImageButton;

/**
 * Every member declared here is static, so each field is a single process-wide slot that every
 * reader sees. Fields with no initializer start as null, 0 or false until some other code assigns
 * them.
 */
public class GlobalSetting {
    public enum EBookFileExtensionType {
        hamaEBook, nonSupportedHamaEBook, nonHamaEBook, supportedNonEBook, nonSupported
    }

    public enum NoteSource {
        local,
        download,
    }

    public enum SignInState {
        list, sign
    }

    /**
     * viewType, declared among the fields below, holds one of these. The enum carries no numeric
     * codes, so only its names and ordinals identify the six constants.
     */
    public enum Type {
        myConference, todayConference, searchConference,
        signIn, joint, none
    }

    /**
     * A View keeps the Context it was created with. Holding one in a static field keeps both
     * reachable until the field is reassigned or set to null.
     */
    public static View parentView;

    /**
     * Both start null. Code that switches on either before it is assigned gets a
     * NullPointerException, because a Java switch over a null enum throws.
     */
    public static MessageDataType messageDataType;
    public static ScreenSyncMessage screenSyncMessage;

    /**
     * Wire codes for payload types. The codes come in sparse groups (0 to 17, 200 to 205, 1000 to
     * 1003, 1010, 2000, 10000, 100001), so the ordinal matches the code only up to 17. For
     * example, messageDataTypeNoteSyncMessage has ordinal 18 but code 200. Always translate
     * through fromInteger, fromMessage or intfromMessage, never through ordinal().
     */
    public enum MessageDataType {
        messageDataTypeScreenSyncMessage,
        messageDataTypeBookName,
        messageDataTypeSetUID,
        messageDataTypeErrorCode,
        messageDataTypeInstructionSerialNumber,
        messageDataTypeBookSyncMessage,
        messageDataTypeApplicationSyncMessage,
        messageDataTypeUID,
        messageDataTypeBookPageIndex,
        messageDataTypeBrowserSyncMessage,
        messageDataTypePlayedAnimations,
        messageDataTypeScalAndScrollMotherBoard,
        messageDataTypePageNote,
        messageDataTypeBookNote,
        messageDataTypeBrowserURL,
        messageDataTypeBrowserScroll,
        messageDataTypeBookVersion,
        messageDataTypeScreenshotImage,
        messageDataTypeNoteSyncMessage,
        messageDataTypeNoteSyncSerialNumber,
        messageDataTypeNoteSyncDrawingBoard,
        messageDataTypeNoteSyncDrawingData,
        messageDataTypeNoteSyncDrawingDataIdentifier,
        messageDataTypeNoteSyncDrawingBoardOpacity,
        messageDataTypeMediaStreamMessage,
        messageDataTypeHolePunching,
        messageDataTypeVideo,
        messageDataTypeAudio,
        messageDataTypeDestopCaptureImage,
        messageDataTypeFreeSwitchAccount,
        messageDataTypeConnectionMessage,
        messageDataTypeUdpSplitInfo;

        /**
         * Decodes a received number by exact match. Any value without a case, such as 18 or 206,
         * falls out of the switch and yields null, so callers must null-check before they switch
         * on the result. Example: 203 returns messageDataTypeNoteSyncDrawingData, and 100001
         * returns messageDataTypeUdpSplitInfo.
         */
        public static MessageDataType fromInteger(int value) {
            switch (value) {
                case 0:
                    return messageDataTypeScreenSyncMessage;
                case 1:
                    return messageDataTypeBookName;
                case 2:
                    return messageDataTypeSetUID;
                case 3:
                    return messageDataTypeErrorCode;
                case 4:
                    return messageDataTypeInstructionSerialNumber;
                case 5:
                    return messageDataTypeBookSyncMessage;
                case 6:
                    return messageDataTypeApplicationSyncMessage;
                case 7:
                    return messageDataTypeUID;
                case 8:
                    return messageDataTypeBookPageIndex;
                case 9:
                    return messageDataTypeBrowserSyncMessage;
                case 10:
                    return messageDataTypePlayedAnimations;
                case 11:
                    return messageDataTypeScalAndScrollMotherBoard;
                case 12:
                    return messageDataTypePageNote;
                case 13:
                    return messageDataTypeBookNote;
                case 14:
                    return messageDataTypeBrowserURL;
                case 15:
                    return messageDataTypeBrowserScroll;
                case 16:
                    return messageDataTypeBookVersion;
                case 17:
                    return messageDataTypeScreenshotImage;
                case 200:
                    return messageDataTypeNoteSyncMessage;
                case 201:
                    return messageDataTypeNoteSyncSerialNumber;
                case 202:
                    return messageDataTypeNoteSyncDrawingBoard;
                case 203:
                    return messageDataTypeNoteSyncDrawingData;
                case 204:
                    return messageDataTypeNoteSyncDrawingDataIdentifier;
                case 205:
                    return messageDataTypeNoteSyncDrawingBoardOpacity;
                case 1000:
                    return messageDataTypeMediaStreamMessage;
                case 1001:
                    return messageDataTypeHolePunching;
                case 1002:
                    return messageDataTypeVideo;
                case 1003:
                    return messageDataTypeAudio;
                case 1010:
                    return messageDataTypeDestopCaptureImage;
                case 2000:
                    return messageDataTypeFreeSwitchAccount;
                case 10000:
                    return messageDataTypeConnectionMessage;
                case 100001:
                    return messageDataTypeUdpSplitInfo;
            }
            return null;
        }

        /**
         * Encodes a constant as its decimal code string, the inverse of fromInteger. For every
         * constant x, fromInteger(Integer.parseInt(fromMessage(x))) gives back x, because no two
         * constants share a code. A null argument throws NullPointerException at the switch
         * instead of reaching the final return.
         */
        public static String fromMessage(MessageDataType messageID) {
            switch (messageID) {
                case messageDataTypeScreenSyncMessage:
                    return "0";
                case messageDataTypeBookName:
                    return "1";
                case messageDataTypeSetUID:
                    return "2";
                case messageDataTypeErrorCode:
                    return "3";
                case messageDataTypeInstructionSerialNumber:
                    return "4";
                case messageDataTypeBookSyncMessage:
                    return "5";
                case messageDataTypeApplicationSyncMessage:
                    return "6";
                case messageDataTypeUID:
                    return "7";
                case messageDataTypeBookPageIndex:
                    return "8";
                case messageDataTypeBrowserSyncMessage:
                    return "9";
                case messageDataTypePlayedAnimations:
                    return "10";
                case messageDataTypeScalAndScrollMotherBoard:
                    return "11";
                case messageDataTypePageNote:
                    return "12";
                case messageDataTypeBookNote:
                    return "13";
                case messageDataTypeBrowserURL:
                    return "14";
                case messageDataTypeBrowserScroll:
                    return "15";
                case messageDataTypeBookVersion:
                    return "16";
                case messageDataTypeScreenshotImage:
                    return "17";
                case messageDataTypeNoteSyncMessage:
                    return "200";
                case messageDataTypeNoteSyncSerialNumber:
                    return "201";
                case messageDataTypeNoteSyncDrawingBoard:
                    return "202";
                case messageDataTypeNoteSyncDrawingData:
                    return "203";
                case messageDataTypeNoteSyncDrawingDataIdentifier:
                    return "204";
                case messageDataTypeNoteSyncDrawingBoardOpacity:
                    return "205";
                case messageDataTypeMediaStreamMessage:
                    return "1000";
                case messageDataTypeHolePunching:
                    return "1001";
                case messageDataTypeVideo:
                    return "1002";
                case messageDataTypeAudio:
                    return "1003";
                case messageDataTypeDestopCaptureImage:
                    return "1010";
                case messageDataTypeFreeSwitchAccount:
                    return "2000";
                case messageDataTypeConnectionMessage:
                    return "10000";
                case messageDataTypeUdpSplitInfo:
                    return "100001";
            }
            return null;
        }

        /**
         * Same mapping as fromMessage, but as an int. Each constant has its own case, so no
         * current constant reaches the final return 0. Because 0 is also the code of
         * messageDataTypeScreenSyncMessage, a constant added to the enum without a case here would
         * silently encode as that type. Keep fromInteger, fromMessage and this method in step
         * whenever the enum changes.
         */
        public static int intfromMessage(MessageDataType messageID) {
            switch (messageID) {
                case messageDataTypeScreenSyncMessage:
                    return 0;
                case messageDataTypeBookName:
                    return 1;
                case messageDataTypeSetUID:
                    return 2;
                case messageDataTypeErrorCode:
                    return 3;
                case messageDataTypeInstructionSerialNumber:
                    return 4;
                case messageDataTypeBookSyncMessage:
                    return 5;
                case messageDataTypeApplicationSyncMessage:
                    return 6;
                case messageDataTypeUID:
                    return 7;
                case messageDataTypeBookPageIndex:
                    return 8;
                case messageDataTypeBrowserSyncMessage:
                    return 9;
                case messageDataTypePlayedAnimations:
                    return 10;
                case messageDataTypeScalAndScrollMotherBoard:
                    return 11;
                case messageDataTypePageNote:
                    return 12;
                case messageDataTypeBookNote:
                    return 13;
                case messageDataTypeBrowserURL:
                    return 14;
                case messageDataTypeBrowserScroll:
                    return 15;
                case messageDataTypeBookVersion:
                    return 16;
                case messageDataTypeScreenshotImage:
                    return 17;
                case messageDataTypeNoteSyncMessage:
                    return 200;
                case messageDataTypeNoteSyncSerialNumber:
                    return 201;
                case messageDataTypeNoteSyncDrawingBoard:
                    return 202;
                case messageDataTypeNoteSyncDrawingData:
                    return 203;
                case messageDataTypeNoteSyncDrawingDataIdentifier:
                    return 204;
                case messageDataTypeNoteSyncDrawingBoardOpacity:
                    return 205;
                case messageDataTypeMediaStreamMessage:
                    return 1000;
                case messageDataTypeHolePunching:
                    return 1001;
                case messageDataTypeVideo:
                    return 1002;
                case messageDataTypeAudio:
                    return 1003;
                case messageDataTypeDestopCaptureImage:
                    return 1010;
                case messageDataTypeFreeSwitchAccount:
                    return 2000;
                case messageDataTypeConnectionMessage:
                    return 10000;
                case messageDataTypeUdpSplitInfo:
                    return 100001;
            }
            return 0;
        }
    }

    /**
     * Sync role codes 0 to 7, listed in ordinal order, so for this enum the code equals the
     * ordinal. Codes 3 to 6 are shared with ScreenSynHostState and ScreenSynObserveState, which
     * decode subsets of the same numbering.
     */
    public enum ScreenSynState {
        screenSynStateNone,
        screenSynStateSender,
        screenSynStateReceiver,
        screenSyncStateNonHost,
        screenSyncStateHost,
        screenSyncStateObserver,
        screenSyncStateObservable,
        screenSyncStateStopRecevingMessage;

        /**
         * Values outside 0 to 7, including any negative, return null. Example: 4 returns
         * screenSyncStateHost, and 8 returns null.
         */
        public static ScreenSynState fromInteger(int value) {
            switch (value) {
                case 0:
                    return screenSynStateNone;
                case 1:
                    return screenSynStateSender;
                case 2:
                    return screenSynStateReceiver;
                case 3:
                    return screenSyncStateNonHost;
                case 4:
                    return screenSyncStateHost;
                case 5:
                    return screenSyncStateObserver;
                case 6:
                    return screenSyncStateObservable;
                case 7:
                    return screenSyncStateStopRecevingMessage;
            }
            return null;
        }

        /**
         * Returns the decimal string of the code that fromInteger accepts, so parsing the result
         * and passing it to fromInteger gives back the same constant for all eight values. A null
         * argument throws at the switch.
         */
        public static String fromMessage(ScreenSynState value) {
            switch (value) {
                case screenSynStateNone:
                    return "0";
                case screenSynStateSender:
                    return "1";
                case screenSynStateReceiver:
                    return "2";
                case screenSyncStateNonHost:
                    return "3";
                case screenSyncStateHost:
                    return "4";
                case screenSyncStateObserver:
                    return "5";
                case screenSyncStateObservable:
                    return "6";
                case screenSyncStateStopRecevingMessage:
                    return "7";
            }
            return null;
        }
    }

    /**
     * Decodes only the observation part of the ScreenSynState numbering and keeps its codes.
     * Observer is 5 and observable is 6, although their ordinals here are 1 and 2, so ordinal() is
     * not the wire code. No encoder is declared for this enum.
     */
    public enum ScreenSynObserveState {
        screenSyncStateNone,
        screenSyncStateObserver,
        screenSyncStateObservable;

        /**
         * Any value other than 0, 5 or 6 yields null. That includes 1 to 4, which
         * ScreenSynState.fromInteger would accept.
         */
        public static ScreenSynObserveState fromInteger(int value) {
            switch (value) {
                case 0:
                    return screenSyncStateNone;
                case 5:
                    return screenSyncStateObserver;
                case 6:
                    return screenSyncStateObservable;
            }
            return null;
        }
    }

    /**
     * Host part of the ScreenSynState numbering: non-host is 3 and host is 4, while their ordinals
     * are 0 and 1. Any other number, including 0, decodes to null.
     */
    public enum ScreenSynHostState {
        screenSyncStateNonHost,
        screenSyncStateHost;

        public static ScreenSynHostState fromInteger(int value) {
            switch (value) {
                case 3:
                    return screenSyncStateNonHost;
                case 4:
                    return screenSyncStateHost;
            }
            return null;
        }
    }

    /**
     * Stream role codes 0 to 2, equal to the ordinals. fromInteger returns null outside that
     * range, and this enum declares no encoder.
     */
    public enum StreamSyncState {
        streamSyncStateNone,
        streamyncStateSender,
        streamyncStateReceiver;

        public static StreamSyncState fromInteger(int value) {
            switch (value) {
                case 0:
                    return streamSyncStateNone;
                case 1:
                    return streamyncStateSender;
                case 2:
                    return streamyncStateReceiver;
            }
            return null;
        }
    }

    /**
     * Message identifiers. Many codes have two constants, one named screenSyncMessage and one
     * named connectionMessage. fromInteger picks between the two from Config.screenSyncVersion,
     * while fromMessage writes the same code for either. Three constants carry the negative codes
     * -3 to -1, and both methods handle them like the rest.
     */
    public enum ScreenSyncMessage {
        socketTimeoutException,
        screenSyncSocketFailed,
        screenSyncMessageUnknow,
        screenSyncMessageRequestVerification,
        screenSyncMessageCloseConnection,
        screenSyncMessageUpdateInfo,
        screenSyncMessageConnectionCheck,
        screenSyncMessageSenderChanged,
        screenSyncMessageRequestReconnection,
        screenSyncMessageInfoLost,
        screenSyncMessageConnectionCheckTimeOut,
        screenSyncMessageUIDValidTime,

        screenSyncMessageGetAllRoomInfo,
        screenSyncMessageGetRoomInfoWithAccount,
        screenSyncMessageRequestEnterRoom,
        screenSyncMessageRequestLeaveRoom,
        screenSyncMessageGetAllUserInfo,
        screenSyncMessageRequestSyncState,
        screenSyncMessageSetSyncState,
        screenSyncMessageRequestObserve,

        connectionMessageRequestVerification,
        connectionMessageCloseConnection,
        connectionMessageUpdateInfo,
        connectionMessageConnectionCheck,
        connectionMessageSenderChanged,
        connectionMessageRequestReconnection,
        connectionMessageInfoLost,
        connectionMessageConnectionCheckTimeOut,
        connectionMessageUIDValidTime,
        connectionMessageConnectionSuccess,
        connectionMessageReconnectionSuccess,
        connectionMessageRequestSyncInfo,

        connectionMessageGetAllRoomInfo,
        connectionMessageGetRoomInfoWithAccount,
        connectionMessageRequestEnterRoom,
        connectionMessageRequestLeaveRoom,
        connectionMessageRequestCloseRoom,
        connectionMessageGetAllUserInfo,
        connectionMessageRequestSyncState,
        connectionMessageSetSyncState,
        connectionMessageRequestObserve,
        connectionMessageCheckExistRoomSender,

        screenSyncMessageRequestBookName,
        screenSyncMessageRequestPageIndex,
        screenSyncMessageRequestBookNote,

        screenSyncMessageRequestScaleMothBoard,
        screenSyncMessageRequestScrollMotherBoard,
        screenSyncMessageRequestScaleAndScrollMotherBoard,
        screenSyncMessageRequestPlayedAnimations,
        screenSyncMessageRequestScreenshot,
        screenSyncMessageRequestSyncNoteState,
        screenSyncMessageRequestBookState,
        screenSyncMessageSetBookState,

        screenSyncMessageOpenBook,
        screenSyncMessageRetuenBookcase,

        screenSyncMessagePrevPage,
        screenSyncMessageNextPage,
        screenSyncMessageJumpPage,

        screenSyncMessageScaleMothBoard,
        screenSyncMessageScrollMotherBoard,
        screenSyncMessageScaleAndScrollMotherBoard,

        screenSyncMessagePlayAnimation,
        screenSyncMessageShowScreenshot,
        screenSyncMessageHideScreenshot,

        screenSyncMessageSyncBookNote,
        screenSyncMessageSyncPageNote,

        screenSyncMessageSyncScreenShot,
        screenSyncMessageScreenDefaultSyncMode,
        screenSyncMessageScreenImageSyncMode,

        screenSyncMessageStartExam,
        screenSyncMessageEndExam,

        browserSyncMessageRequestURL,
        browserSyncMessageRequestBrowserScroll,
        browserSyncMessageOpenBrowser,
        browserSyncMessageCloseBrowser,
        browserSyncMessageNavigateToURL,
        browserSyncMessageScrollBrowser,

        noteSyncMessageStartSyncNote,
        noteSyncMessageEndSyncNote,
        noteSyncMessageRequstSyncNote,
        noteSyncMessageSetSerialNumber,
        noteSyncMessageShowDrawingBoard,
        noteSyncMessageHideDrawingBoard,
        noteSyncMessageDeleteDrawingBoard,
        noteSyncMessageDraw,
        noteSyncMessageDelete,

        streamSyncMessageMediaStream,

        streamSyncMessageRequestOpenVideoStreamSocket,
        streamSyncMessageRequestOpenAudioStreamSocket,
        streamSyncMessageRequestCloseVideoStreamSocket,
        streamSyncMessageRequestCloseAudioStreamSocket,
        streamSyncMessageRequestAllVideoStreamList,
        streamSyncMessageRequestAllAudioStreamList,
        streamSyncMessageRequestVideoStream,
        streamSyncMessageRequestAudioStream,
        streamSyncMessageRequestCloseVideoStream,
        streamSyncMessageRequestCloseAudioStream,
        streamSyncMessageOpenVideoStream,
        streamSyncMessageCloseVideoStream,
        streamSyncMessageOpenAudioStream,
        streamSyncMessageCloseAudioStream,
        streamSyncMessageRequestAllUserStreamStateInfo,
        streamSyncMessageReloadAllUserStreamStateInfo,
        streamSyncMessageRequestSyncState,
        streamSyncMessageCancelRequestSender,
        streamSyncMessageConversationRequest,
        streamSyncMessageConversationCancel,
        streamSyncMessageConversationEnd,
        streamSyncMessageConversationAccept,
        streamSyncMessageConversationDenied,
        streamSyncMessageStartDestopCapture,
        streamSyncMessageStopDestopCapture,
        streamSyncMessageShowDestopCapture,
        streamSyncMessageRequestDestopCapture,

        streamSyncMessageRequestFreeSwitchAccount,
        streamSyncMessageFreeSwitchRegistSuccess,
        streamSyncMessageFreeSwitchRegistFailed,
        streamSyncMessageStartStreamSync,
        streamSyncMessageEndStreamSync;


        /**
         * Decodes a received code. For 0, 3 to 10, 100, 101, 105, 106 and 110 to 113, the result
         * depends on Config.screenSyncVersion: at 1.6 or above the connectionMessage constant is
         * returned, and below it the screenSyncMessage one. Example: 105 gives
         * connectionMessageRequestEnterRoom when the version is 1.6, and
         * screenSyncMessageRequestEnterRoom when it is 1.5. Numbers without a case, such as 1, 2
         * or 102, return null.
         */
        public static ScreenSyncMessage fromInteger(int value) {

            switch (value) {
                case -3:
                    return socketTimeoutException;
                case -2:
                    return screenSyncSocketFailed;
                case -1:
                    return screenSyncMessageUnknow;
                case 0:
                    // The version is read on every call, so changing Config.screenSyncVersion at
                    // run time changes how later messages decode. The comparison is inclusive, so
                    // exactly 1.6 takes the connectionMessage branch.
                    if (Config.screenSyncVersion >= 1.6) {
                        return connectionMessageRequestVerification;
                    } else {
                        return screenSyncMessageRequestVerification;
                    }
                case 3:
                    if (Config.screenSyncVersion >= 1.6) {
                        return connectionMessageCloseConnection;
                    } else {
                        return screenSyncMessageCloseConnection;
                    }
                case 4:
                    if (Config.screenSyncVersion >= 1.6) {
                        return connectionMessageUpdateInfo;
                    } else {
                        return screenSyncMessageUpdateInfo;
                    }
                case 5:
                    if (Config.screenSyncVersion >= 1.6) {
                        return connectionMessageConnectionCheck;
                    } else {
                        return screenSyncMessageConnectionCheck;
                    }
                case 6:
                    if (Config.screenSyncVersion >= 1.6) {
                        return connectionMessageSenderChanged;
                    } else {
                        return screenSyncMessageSenderChanged;
                    }
                case 7:
                    if (Config.screenSyncVersion >= 1.6) {
                        return connectionMessageRequestReconnection;
                    } else {
                        return screenSyncMessageRequestReconnection;
                    }
                case 8:
                    if (Config.screenSyncVersion >= 1.6) {
                        return connectionMessageInfoLost;
                    } else {
                        return screenSyncMessageInfoLost;
                    }
                case 9:
                    if (Config.screenSyncVersion >= 1.6) {
                        return connectionMessageConnectionCheckTimeOut;
                    } else {
                        return screenSyncMessageConnectionCheckTimeOut;
                    }
                case 10:
                    if (Config.screenSyncVersion >= 1.6) {
                        return connectionMessageUIDValidTime;
                    } else {
                        return screenSyncMessageUIDValidTime;
                    }
                // Codes 11, 12 and 13 have no screenSyncMessage counterpart, so they decode to the
                // connectionMessage constant whatever the version.
                case 11:
                    return connectionMessageConnectionSuccess;
                case 12:
                    return connectionMessageReconnectionSuccess;
                case 13:
                    return connectionMessageRequestSyncInfo;
                case 100:
                    if (Config.screenSyncVersion >= 1.6) {
                        return connectionMessageGetAllRoomInfo;
                    } else {
                        return screenSyncMessageGetAllRoomInfo;
                    }
                case 101:
                    if (Config.screenSyncVersion >= 1.6) {
                        return connectionMessageGetRoomInfoWithAccount;
                    } else {
                        return screenSyncMessageGetRoomInfoWithAccount;
                    }
                case 105:
                    if (Config.screenSyncVersion >= 1.6) {
                        return connectionMessageRequestEnterRoom;
                    } else {
                        return screenSyncMessageRequestEnterRoom;
                    }
                case 106:
                    if (Config.screenSyncVersion >= 1.6) {
                        return connectionMessageRequestLeaveRoom;
                    } else {
                        return screenSyncMessageRequestLeaveRoom;
                    }
                case 110:
                    if (Config.screenSyncVersion >= 1.6) {
                        return connectionMessageGetAllUserInfo;
                    } else {
                        return screenSyncMessageGetAllUserInfo;
                    }
                case 111:
                    if (Config.screenSyncVersion >= 1.6) {
                        return connectionMessageRequestSyncState;
                    } else {
                        return screenSyncMessageRequestSyncState;
                    }
                case 112:
                    if (Config.screenSyncVersion >= 1.6) {
                        return connectionMessageSetSyncState;
                    } else {
                        return screenSyncMessageSetSyncState;
                    }
                case 113:
                    if (Config.screenSyncVersion >= 1.6) {
                        return connectionMessageRequestObserve;
                    } else {
                        return screenSyncMessageRequestObserve;
                    }
                // 114 is also version-independent and always decodes to
                // connectionMessageCheckExistRoomSender.
                case 114:
                    return connectionMessageCheckExistRoomSender;
                // From 200 upward, no code depends on the version. 200 to 208 decode to request
                // constants, and 300 and 301 decode to the book-state pair.
                case 200:
                    return screenSyncMessageRequestBookName;
                case 201:
                    return screenSyncMessageRequestPageIndex;
                case 202:
                    return screenSyncMessageRequestBookNote;
                case 203:
                    return screenSyncMessageRequestScaleMothBoard;
                case 204:
                    return screenSyncMessageRequestScrollMotherBoard;
                case 205:
                    return screenSyncMessageRequestScaleAndScrollMotherBoard;
                case 206:
                    return screenSyncMessageRequestPlayedAnimations;
                case 207:
                    return screenSyncMessageRequestScreenshot;
                case 208:
                    return screenSyncMessageRequestSyncNoteState;
                case 300:
                    return screenSyncMessageRequestBookState;
                case 301:
                    return screenSyncMessageSetBookState;

                // Book and page commands occupy 1000 to 1018 with gaps. For example, 1002 to 1009
                // have no case and return null.
                case 1000:
                    return screenSyncMessageOpenBook;
                case 1001:
                    return screenSyncMessageRetuenBookcase;
                case 1010:
                    return screenSyncMessagePrevPage;
                case 1011:
                    return screenSyncMessageNextPage;
                case 1012:
                    return screenSyncMessageJumpPage;
                case 1013:
                    return screenSyncMessageScaleMothBoard;
                case 1014:
                    return screenSyncMessageScrollMotherBoard;
                case 1015:
                    return screenSyncMessageScaleAndScrollMotherBoard;
                case 1016:
                    return screenSyncMessagePlayAnimation;
                case 1017:
                    return screenSyncMessageShowScreenshot;
                case 1018:
                    return screenSyncMessageHideScreenshot;
                case 1100:
                    return screenSyncMessageSyncBookNote;
                case 1101:
                    return screenSyncMessageSyncPageNote;
                case 1200:
                    return screenSyncMessageSyncScreenShot;
                case 1201:
                    return screenSyncMessageScreenDefaultSyncMode;
                case 1202:
                    return screenSyncMessageScreenImageSyncMode;
                case 1300:
                    return screenSyncMessageStartExam;
                case 1301:
                    return screenSyncMessageEndExam;

                // Browser codes are 1400, 1401 and 1450 to 1453. Note-sync codes follow at 1500 to
                // 1503, 1510 to 1512, 1520 and 1521.
                case 1400:
                    return browserSyncMessageRequestURL;
                case 1401:
                    return browserSyncMessageRequestBrowserScroll;
                case 1450:
                    return browserSyncMessageOpenBrowser;
                case 1451:
                    return browserSyncMessageCloseBrowser;
                case 1452:
                    return browserSyncMessageNavigateToURL;
                case 1453:
                    return browserSyncMessageScrollBrowser;
                case 1500:
                    return noteSyncMessageStartSyncNote;
                case 1501:
                    return noteSyncMessageEndSyncNote;
                case 1502:
                    return noteSyncMessageRequstSyncNote;
                case 1503:
                    return noteSyncMessageSetSerialNumber;
                case 1510:
                    return noteSyncMessageShowDrawingBoard;
                case 1511:
                    return noteSyncMessageHideDrawingBoard;
                case 1512:
                    return noteSyncMessageDeleteDrawingBoard;
                case 1520:
                    return noteSyncMessageDraw;
                case 1521:
                    return noteSyncMessageDelete;
                // Stream codes run from 2000 to 2310 with gaps; 2011 to 2014 and 2017 to 2019, for
                // example, have no case. The account codes sit at 3000 to 3002, and the
                // stream-sync start and end codes at 3100 and 3101.
                case 2000:
                    return streamSyncMessageMediaStream;
                case 2001:
                    return streamSyncMessageRequestOpenVideoStreamSocket;
                case 2002:
                    return streamSyncMessageRequestOpenAudioStreamSocket;
                case 2003:
                    return streamSyncMessageRequestCloseVideoStreamSocket;
                case 2004:
                    return streamSyncMessageRequestCloseAudioStreamSocket;
                case 2005:
                    return streamSyncMessageRequestAllVideoStreamList;
                case 2006:
                    return streamSyncMessageRequestAllAudioStreamList;
                case 2007:
                    return streamSyncMessageRequestVideoStream;
                case 2008:
                    return streamSyncMessageRequestAudioStream;
                case 2009:
                    return streamSyncMessageRequestCloseVideoStream;
                case 2010:
                    return streamSyncMessageRequestCloseAudioStream;
                case 2015:
                    return streamSyncMessageOpenVideoStream;
                case 2016:
                    return streamSyncMessageCloseVideoStream;
                case 2020:
                    return streamSyncMessageOpenAudioStream;
                case 2021:
                    return streamSyncMessageCloseAudioStream;
                case 2050:
                    return streamSyncMessageRequestAllUserStreamStateInfo;
                case 2051:
                    return streamSyncMessageReloadAllUserStreamStateInfo;
                case 2100:
                    return streamSyncMessageRequestSyncState;
                case 2101:
                    return streamSyncMessageCancelRequestSender;
                case 2150:
                    return streamSyncMessageConversationRequest;
                case 2151:
                    return streamSyncMessageConversationCancel;
                case 2152:
                    return streamSyncMessageConversationEnd;
                case 2153:
                    return streamSyncMessageConversationAccept;
                case 2154:
                    return streamSyncMessageConversationDenied;
                case 2300:
                    return streamSyncMessageStartDestopCapture;
                case 2301:
                    return streamSyncMessageStopDestopCapture;
                case 2305:
                    return streamSyncMessageShowDestopCapture;
                case 2310:
                    return streamSyncMessageRequestDestopCapture;
                case 3000:
                    return streamSyncMessageRequestFreeSwitchAccount;
                case 3001:
                    return streamSyncMessageFreeSwitchRegistSuccess;
                case 3002:
                    return streamSyncMessageFreeSwitchRegistFailed;
                case 3100:
                    return streamSyncMessageStartStreamSync;
                case 3101:
                    return streamSyncMessageEndStreamSync;
            }
            // Reached for every number not listed above, so the result must be null-checked before
            // use.
            return null;
        }

        /**
         * Encodes a constant as its decimal code. Paired constants share one string:
         * screenSyncMessageRequestEnterRoom and connectionMessageRequestEnterRoom both give "105".
         * A round trip through fromInteger therefore returns whichever twin matches the current
         * Config.screenSyncVersion, not necessarily the constant passed in. A null argument throws
         * NullPointerException at the switch.
         */
        public static String fromMessage(ScreenSyncMessage messageID) {
            switch (messageID) {
                case socketTimeoutException:
                    return "-3";
                case screenSyncSocketFailed:
                    return "-2";
                case screenSyncMessageUnknow:
                    return "-1";
                case screenSyncMessageRequestVerification:
                    return "0";
                case screenSyncMessageCloseConnection:
                    return "3";
                case screenSyncMessageUpdateInfo:
                    return "4";
                case screenSyncMessageConnectionCheck:
                    return "5";
                case screenSyncMessageSenderChanged:
                    return "6";
                case screenSyncMessageRequestReconnection:
                    return "7";
                case screenSyncMessageInfoLost:
                    return "8";
                case screenSyncMessageConnectionCheckTimeOut:
                    return "9";
                case screenSyncMessageUIDValidTime:
                    return "10";
                // The connectionMessage family reuses the strings of the screenSyncMessage family
                // above. Only 11, 12, 13 and 114 belong to it alone.
                case connectionMessageRequestVerification:
                    return "0";
                case connectionMessageCloseConnection:
                    return "3";
                case connectionMessageUpdateInfo:
                    return "4";
                case connectionMessageConnectionCheck:
                    return "5";
                case connectionMessageSenderChanged:
                    return "6";
                case connectionMessageRequestReconnection:
                    return "7";
                case connectionMessageInfoLost:
                    return "8";
                case connectionMessageConnectionCheckTimeOut:
                    return "9";
                case connectionMessageUIDValidTime:
                    return "10";
                case connectionMessageConnectionSuccess:
                    return "11";
                case connectionMessageReconnectionSuccess:
                    return "12";
                case connectionMessageRequestSyncInfo:
                    return "13";
                case screenSyncMessageGetAllRoomInfo:
                    return "100";
                case screenSyncMessageGetRoomInfoWithAccount:
                    return "101";
                case screenSyncMessageRequestEnterRoom:
                    return "105";
                case screenSyncMessageRequestLeaveRoom:
                    return "106";
                case screenSyncMessageGetAllUserInfo:
                    return "110";
                case screenSyncMessageRequestSyncState:
                    return "111";
                case screenSyncMessageSetSyncState:
                    return "112";
                case screenSyncMessageRequestObserve:
                    return "113";
                case connectionMessageGetAllRoomInfo:
                    return "100";
                case connectionMessageGetRoomInfoWithAccount:
                    return "101";
                case connectionMessageRequestEnterRoom:
                    return "105";
                case connectionMessageRequestLeaveRoom:
                    return "106";
                case connectionMessageGetAllUserInfo:
                    return "110";
                case connectionMessageRequestSyncState:
                    return "111";
                case connectionMessageSetSyncState:
                    return "112";
                case connectionMessageRequestObserve:
                    return "113";
                case connectionMessageCheckExistRoomSender:
                    return "114";
                case screenSyncMessageRequestBookName:
                    return "200";
                case screenSyncMessageRequestPageIndex:
                    return "201";
                case screenSyncMessageRequestBookNote:
                    return "202";
                case screenSyncMessageRequestScaleMothBoard:
                    return "203";
                case screenSyncMessageRequestScrollMotherBoard:
                    return "204";
                case screenSyncMessageRequestScaleAndScrollMotherBoard:
                    return "205";
                case screenSyncMessageRequestPlayedAnimations:
                    return "206";
                case screenSyncMessageRequestScreenshot:
                    return "207";
                case screenSyncMessageRequestSyncNoteState:
                    return "208";
                case screenSyncMessageRequestBookState:
                    return "300";
                case screenSyncMessageSetBookState:
                    return "301";

                case screenSyncMessageOpenBook:
                    return "1000";
                case screenSyncMessageRetuenBookcase:
                    return "1001";
                case screenSyncMessagePrevPage:
                    return "1010";
                case screenSyncMessageNextPage:
                    return "1011";
                case screenSyncMessageJumpPage:
                    return "1012";
                case screenSyncMessageScaleMothBoard:
                    return "1013";
                case screenSyncMessageScrollMotherBoard:
                    return "1014";
                case screenSyncMessageScaleAndScrollMotherBoard:
                    return "1015";
                case screenSyncMessagePlayAnimation:
                    return "1016";
                case screenSyncMessageShowScreenshot:
                    return "1017";
                case screenSyncMessageHideScreenshot:
                    return "1018";
                case screenSyncMessageSyncBookNote:
                    return "1100";
                case screenSyncMessageSyncPageNote:
                    return "1101";
                case screenSyncMessageSyncScreenShot:
                    return "1200";
                case screenSyncMessageScreenDefaultSyncMode:
                    return "1201";
                case screenSyncMessageScreenImageSyncMode:
                    return "1202";
                case screenSyncMessageStartExam:
                    return "1300";
                case screenSyncMessageEndExam:
                    return "1301";

                case browserSyncMessageRequestURL:
                    return "1400";
                case browserSyncMessageRequestBrowserScroll:
                    return "1401";
                case browserSyncMessageOpenBrowser:
                    return "1450";
                case browserSyncMessageCloseBrowser:
                    return "1451";
                case browserSyncMessageNavigateToURL:
                    return "1452";
                case browserSyncMessageScrollBrowser:
                    return "1453";
                case noteSyncMessageStartSyncNote:
                    return "1500";
                case noteSyncMessageEndSyncNote:
                    return "1501";
                case noteSyncMessageRequstSyncNote:
                    return "1502";
                case noteSyncMessageSetSerialNumber:
                    return "1503";
                case noteSyncMessageShowDrawingBoard:
                    return "1510";
                case noteSyncMessageHideDrawingBoard:
                    return "1511";
                case noteSyncMessageDeleteDrawingBoard:
                    return "1512";
                case noteSyncMessageDraw:
                    return "1520";
                case noteSyncMessageDelete:
                    return "1521";
                case streamSyncMessageMediaStream:
                    return "2000";
                case streamSyncMessageRequestOpenVideoStreamSocket:
                    return "2001";
                case streamSyncMessageRequestOpenAudioStreamSocket:
                    return "2002";
                case streamSyncMessageRequestCloseVideoStreamSocket:
                    return "2003";
                case streamSyncMessageRequestCloseAudioStreamSocket:
                    return "2004";
                case streamSyncMessageRequestAllVideoStreamList:
                    return "2005";
                case streamSyncMessageRequestAllAudioStreamList:
                    return "2006";
                case streamSyncMessageRequestVideoStream:
                    return "2007";
                case streamSyncMessageRequestAudioStream:
                    return "2008";
                case streamSyncMessageRequestCloseVideoStream:
                    return "2009";
                case streamSyncMessageRequestCloseAudioStream:
                    return "2010";
                case streamSyncMessageOpenVideoStream:
                    return "2015";
                case streamSyncMessageCloseVideoStream:
                    return "2016";
                case streamSyncMessageOpenAudioStream:
                    return "2020";
                case streamSyncMessageCloseAudioStream:
                    return "2021";
                case streamSyncMessageRequestAllUserStreamStateInfo:
                    return "2050";
                case streamSyncMessageReloadAllUserStreamStateInfo:
                    return "2051";
                case streamSyncMessageRequestSyncState:
                    return "2100";
                case streamSyncMessageCancelRequestSender:
                    return "2101";
                case streamSyncMessageConversationRequest:
                    return "2150";
                case streamSyncMessageConversationCancel:
                    return "2151";
                case streamSyncMessageConversationEnd:
                    return "2152";
                case streamSyncMessageConversationAccept:
                    return "2153";
                case streamSyncMessageConversationDenied:
                    return "2154";
                case streamSyncMessageStartDestopCapture:
                    return "2300";
                case streamSyncMessageStopDestopCapture:
                    return "2301";
                case streamSyncMessageShowDestopCapture:
                    return "2305";
                case streamSyncMessageRequestDestopCapture:
                    return "2310";
                case streamSyncMessageRequestFreeSwitchAccount:
                    return "3000";
                case streamSyncMessageFreeSwitchRegistSuccess:
                    return "3001";
                case streamSyncMessageFreeSwitchRegistFailed:
                    return "3002";
                case streamSyncMessageStartStreamSync:
                    return "3100";
                case streamSyncMessageEndStreamSync:
                    return "3101";
            }
            // Any constant not listed in the switch falls through to null, so a caller that builds
            // a message from the result should check for null first.
            return null;
        }
    }

    /**
     * Error codes are 0 to 8 and 10 to 13; there is no code 9. From noSuchUser on, the ordinal is
     * one less than the code: noSuchUser has ordinal 9 and code 10.
     */
    public enum ErrorCode {
        unverifiedConnection,
        errorVersion,
        unknowRequest,
        permissionDenied,
        errorRequest,
        xmlError,
        noRoomAvailable,
        noSuchRoomAvailable,
        requestReconnectionFailed,

        noSuchUser,
        userCountOverLimit,
        reconnectionRequestUIDNotFound,
        requestedDataNonAvailable;


        /**
         * Returns null for 9, for any negative and for anything above 13. Example: 11 returns
         * userCountOverLimit.
         */
        public static ErrorCode fromInteger(int value) {
            switch (value) {
                case 0:
                    return unverifiedConnection;
                case 1:
                    return errorVersion;
                case 2:
                    return unknowRequest;
                case 3:
                    return permissionDenied;
                case 4:
                    return errorRequest;
                case 5:
                    return xmlError;
                case 6:
                    return noRoomAvailable;
                case 7:
                    return noSuchRoomAvailable;
                case 8:
                    return requestReconnectionFailed;
                case 10:
                    return noSuchUser;
                case 11:
                    return userCountOverLimit;
                case 12:
                    return reconnectionRequestUIDNotFound;
                case 13:
                    return requestedDataNonAvailable;
            }
            return null;
        }

        /**
         * Inverse of fromInteger for all thirteen constants: each returned string parses back to
         * the same constant. A null argument throws at the switch.
         */
        public static String fromMessage(ErrorCode messageID) {
            switch (messageID) {
                case unverifiedConnection:
                    return "0";
                case errorVersion:
                    return "1";
                case unknowRequest:
                    return "2";
                case permissionDenied:
                    return "3";
                case errorRequest:
                    return "4";
                case xmlError:
                    return "5";
                case noRoomAvailable:
                    return "6";
                case noSuchRoomAvailable:
                    return "7";
                case requestReconnectionFailed:
                    return "8";
                case noSuchUser:
                    return "10";
                case userCountOverLimit:
                    return "11";
                case reconnectionRequestUIDNotFound:
                    return "12";
                case requestedDataNonAvailable:
                    return "13";
            }
            return null;
        }

    }

    public enum DrawColor {
        none,
        red,
        blue,
        black,
        userDefined
    }

    /**
     * Stored in buttonState. It carries no codes, so only the names and ordinals of its 23
     * constants identify them, and reordering them changes every ordinal after the moved one.
     */
    public enum ButtonState {
        today,
        news,
        signIn,
        signBookURL,
        help,
        lawWeb,
        hide,
        vote,
        none,
        login,
        search,
        calendar,
        myConference,
        todayConference,
        queryConference,
        attendanceReply,
        attendanceSheet,
        file,
        fileOld,
        screensync,
        reportReply,
        receipt,
        videoCall
    }

    public enum PlatForm {
        Phone,
        Tablet
    }

    public enum BookTurnSide {
        TurnRight,
        TurnLeft
    }

    public enum DownloadState {
        file,
        download
    }

    public enum TextObjectMode {
        createText,
        loadTextImage
    }

    public enum QuestionType {
        none,
        ox,
        singleChoice,
        multipleChoice,
        shortTextAnswer,
        screenshot
    }

    public enum LanguageState {
        tw,
        foreign
    }

    public enum LoginType {
        Room,
        Mail,
        User
    }

    public enum VideoFullScreenMode {
        origin,
        fullScreenLevelOne,
        fullScreenLevelTwo
    }

    public enum ScreenshotChoice {
        fullScreen,
        subScreen,
        none
    }

    public enum PlayState {
        stop,
        play
    }

    public enum SubToolBarState {
        open,
        close
    }


    /**
     * Starts true, so the network counts as available until other code stores false.
     */
    public static boolean hasNetwork = true;
    /**
     * A plain int starting at 1. Nothing declared here ties its values to the host codes 3 and 4
     * of ScreenSynHostState.
     */
    public static int host_state = 1;

    public static final String SENDER_ID = "ebook.sender@mail.example";
    /**
     * Both default to 0.0 until assigned, so any size multiplied by them before then comes out as
     * 0.
     */
    public static double scaleWidth;
    public static double scaleHeight;
    public static String Exhibition;
    public static String SeatInfo;


    /**
     * Account fields start as empty strings rather than null, so methods such as equals or length
     * can be called on them before login assigns real values. lastLoginTime starts at 0 and
     * isLogIn at false.
     */
    public static String UserName = "";
    public static String Account = "";
    public static String AccountName = "";
    public static String PassWord = "";
    public static String userId = "";
    public static String department = "";
    public static String SMBHost = "";
    public static long lastLoginTime = 0;
    public static boolean isLogIn;
    public static boolean logInByMacAddress;

    /**
     * Also starts empty, so an unset token compares equal to "" instead of being null.
     */
    public static String loginToken = "";


    /**
     * UID starts null, and UIDValidTime and appActiveTime start at 0. UIDStartTime is the only one
     * of the four given an explicit start value, -1.
     */
    public static String UID;
    public static long UIDValidTime;
    public static long UIDStartTime = -1L;
    public static long appActiveTime;


    /**
     * Some meeting fields start empty and others start null. Code that reads MeetingName,
     * MeetingUserName, MeetingofMeetingName or the document times must allow for null until they
     * are assigned.
     */
    public static String MeetingCode = "";
    public static String MeetingName;
    public static String MeetingUserName;
    public static String positionName = "";
    public static String PinCode = "";
    public static String EMail = "";
    public static String MeetingofMeetingName;
    public static String DocumentBeginTime;
    public static String DocumentEndTime;
    public static String singleSignOnAccount = ""; //for single sign on account
    public static String singleSignOnPassword = ""; //for single sign on password

    /**
     * Service codes are kept as strings from -13 to -17 and are not declared in numeric order
     * (-16, -15, -14, -13, -17). None of these numbers, nor -10 to -12 below, has a case in
     * ScreenSyncMessage.fromInteger, which handles only -3 to -1 among negatives. Parsing one of
     * them and decoding it there returns null.
     */
    public static String serviceMessageRequestBookInfo = "-16";
    public static String serviceMessageSendAllBookInfo = "-15";
    public static String serviceMessageLobbyStart = "-14";
    public static String serviceMessageLobbyStartConsoleView = "-13";
    public static String serviceMessageDownloadAllBook = "-17";
    public static boolean firstTimeScreenSyn = true;

    /**
     * Status strings -10, -11 and -12. They are separate from the -3 to -1 codes that
     * ScreenSyncMessage uses for socketTimeoutException, screenSyncSocketFailed and
     * screenSyncMessageUnknow.
     */
    public static String screenSynScreenShotReturnBookCase = "-10";
    public static String screenSynSocketFailed = "-11";
    public static String screenSynSocketClosed = "-12";

    public static String currentStreamUID;

    public static String socketServerAccount = "";

    /**
     * Counters that start at 0. Nothing declared here resets them, so any reset must be done by
     * the code that changes them.
     */
    public static int finalSerialNumber = 0;

    public static int reconnectTimes = 0;

    /**
     * Both media directions start with no role. Each role is held as a StreamSyncState value, so
     * the numbers in the trailing notes are the fromInteger codes, not what the field stores.
     */
    public static StreamSyncState streamVideoSyncState = StreamSyncState.streamSyncStateNone; // 0=none, 1=sender, 2=receiver;
    public static StreamSyncState streamAudioSyncState = StreamSyncState.streamSyncStateNone; // 0=none, 1=sender, 2=receiver;
    /**
     * Sync roles start as none, non-host and not observing. The host and observe parts are
     * separate fields even though ScreenSynState also has constants for them, so the three fields
     * can disagree unless they are updated together.
     */
    public static ScreenSynState screenSynState = ScreenSynState.screenSynStateNone;
    public static ScreenSynHostState screenSynHostState = ScreenSynHostState.screenSyncStateNonHost;
    public static ScreenSynObserveState screenSynObserveState = ScreenSynObserveState.screenSyncStateNone;

    /**
     * Lifecycle and sync-screen flags. onResumeCallRequestBookName starts true, and the other
     * three start false.
     */
    public static boolean screenSynScreenShotEnable = false;
    public static boolean isAppGoBackground = false;
    public static boolean onResumeCallRequestBookName = true;
    public static boolean isInSyncWebBrowser = false;
    public static int ConnectionCheckTimeOut = 12;

    public static boolean openOtherActivityFlag = false;

    /**
     * New-book draft values, all null at start, including the NewBookV2 reference, so each must be
     * checked before use.
     */
    public static NewBookV2 newBookV2;
    public static String newBookName;
    public static String newBookIntroduction;
    public static String newBookPurpose;
    public static String newBookAuthor;
    public static String serverBookName;


    /**
     * Unlike screenSynHostState, which starts as screenSyncStateNonHost, this field starts null.
     * Null here therefore means no host state has been stored.
     */
    public static ScreenSynHostState loginScreenSynHostState = null;
    public static boolean isGuest;
    public static boolean isGuestLogin;
    public static boolean isAutoSync;
    public static boolean isExam;
    public static boolean isRestore;
    public static GeneralProcedureSlice currentProcedureSlice;
    /**
     * A ProgressDialog holds the Context it was built with. A static reference keeps both
     * reachable until the field is cleared.
     */
    public static ProgressDialog progressDialog;
    public static boolean hasPath;
    /**
     * Gesture page turning is on by default. It is the only boolean in this group of fields that
     * starts true.
     */
    public static boolean isGestureTurnPageEnabled = true;
    /**
     * Holds a PlayMode, the enum declared further down. It is null until assigned.
     */
    public static PlayMode prePlayMode;
    public static ButtonState buttonState;
    public static int orientation;
    public static int displayWide;
    public static int displayLong;
    public static String MacAddress;
    public static Type viewType;
    public static int state;
    public static boolean isDownloading;
    public static long preStateTime;
    /**
     * Like parentView, a static WebCamView keeps the view and its context reachable while the
     * field refers to it.
     */
    public static WebCamView webCamView;
    public static String signInOrSignOut = "";
    /**
     * Initial UI states: downloads start in the file state and sign-in in the list state. The text
     * fields in this group start empty, and driveMode starts as "driving".
     */
    public static DownloadState downloadState = DownloadState.file;
    public static SignInState signInState = SignInState.list;
    public static boolean isInWaitFlag = false;
    public static String fromP = "";
    public static String toP = "";
    public static String fromName = "";
    public static String toName = "";
    public static String driveMode = "driving";
    public static boolean isDualSyncEnabled = false;

    /**
     * Shared Handler. Work posted to it runs on the thread whose Looper the Handler was created
     * with, whichever thread posts it.
     */
    public static Handler outterHandler;

    public static int bookStateRepeatlyConfirmCount = 0;

    public static boolean clickSynBtn = false;
    public static boolean isCipherEnable = true;
    public static int roomID;
    /**
     * RoomList and the maps and helpers below have no initializer, so they stay null until other
     * code creates them. Calling get or put on one of the maps before then throws
     * NullPointerException.
     */
    public static ArrayList<Object> RoomList;
    public static boolean isEditBook = false;
    public static boolean doneEditBook = false;
    public static int conferenceBookCaseState;
    public static boolean globalResourceIsSingleBookTAG;
    public static SellingDataOpenHelper dataOpenHelper;
    public static String meetingRoomName;
    public static String meetingRoomID;
    public static String meetingRoomIDtemp;
    public static String meetingRoomofRoomID;
    public static String meetingRoomBeginTime;
    public static String meetingRoomEndTime;
    public static String initialMeetingRoomID;
    public static boolean isShowJointGroupView;
    public static String jointName;
    public static String ProfileID;
    /**
     * Map fields for downloads, book-to-file ids and notifications. Each is null until assigned,
     * unlike resDictionary, which is allocated where it is declared.
     */
    public static HashMap<String, Integer> downloadHash;
    public static HashMap<String, String> bookDataID2FileID;
    public static String accessToken;
    public static HashMap<String, String> notifcationHash;
    public static String webURL;
    public static String urlParams;
    public static EPubDatabaseOpenHelper ePubDatabaseOpenHelper;
    /**
     * Shared CookieManager reference, null until assigned.
     */
    public static CookieManager mgr;
    /**
     * Timer fields start null. A java.util.Timer runs its tasks on its own background thread, so
     * tasks that touch views must hand that work back to the main thread.
     */
    public static Timer timeoutTimer;
    /**
     * Toolbar layout maps: one from an int to a list of ints, and one keyed by TextImageButton.
     * With button instances as keys, lookups rely on that class's equals and hashCode.
     */
    public static HashMap<Integer, List<Integer>> toolBarButtonArrays;
    public static HashMap<TextImageButton, Integer> toolBarButtonId;
    public static int toolBarButtonVersion = 1;
    /**
     * Hex color strings in #RRGGBB and #AARRGGBB form. Both are black; the second has an explicit
     * alpha byte of FF.
     */
    public static String toolBarPanelColorString = "#000000";
    public static String toolBarTransparentColorString = "#FF000000";
    /**
     * Image byte arrays, null until stored. Assigning an array stores the reference, so later
     * changes to that array are visible through these fields.
     */
    public static byte[] ScreenshotImageByte;
    public static byte[] desktopSyncImageByte;

    public static int bookPosition;
    public static boolean showSwitchLangButton = true;

    /**
     * Private, unlike most fields here, so every change goes through setFileExporting. Starts
     * false.
     */
    private static boolean isFileExporting = false;
    public static boolean isFileExporting() {
        return isFileExporting;
    }

    public static void setFileExporting(boolean b) {
        isFileExporting = b;
    }

    /**
     * Question-practice and navigation flags, all false at start.
     */
    public static boolean isRandomQuestion = false;
    public static boolean isMyFavorite = false;
    public static boolean isMostError = false;
    public static boolean isBackToWeb = false;
    /**
     * These two setters write fields declared near the end of the class. That works because static
     * initializers run in textual order before any method can be called, so teachingCloudClassID
     * already holds -1 and teachingCloudEnterRoom holds false.
     */
    public static void setTeachingCloudClassID(int id) {teachingCloudClassID = id;}
    public static void setTeacingCloudEnterRoom(boolean enterroom) {teachingCloudEnterRoom = enterroom;}

    /**
     * Language defaults: Lang starts as the string "Big5", and defaultLanguage as tw, the first of
     * the five DefaultLanguage constants.
     */
    public static String Lang = "Big5";
    public static DefaultLanguage defaultLanguage = DefaultLanguage.tw;
    public enum DefaultLanguage{
        tw, th, id, vi, en
    }

    public static int CheckExpireDay = -1;

    /**
     * Copied from Config once, when GlobalSetting is initialized. If Config's defaults are
     * reassigned later, these three fields keep the old values until they are set again.
     */
    public static String bookCaseTitleName = Config.defaultBookCategoryName;
    public static int latestSelectedBookCaseCategoryID = Config.defaultBookCaseCategoryID;
    public static String latestSelectedBookCaseCategoryType = Config.defaultBookCaseCategoryType;

    /**
     * Private, with a setter and a getter. It starts as an empty string, and the setter stores
     * whatever it is given, including null.
     */
    private static String sellingCateName = "" ;
    public static void setSellingCateName(String sellingCateName) {
        GlobalSetting.sellingCateName = sellingCateName;
    }

    public static String getSellingCateName() {
        return sellingCateName;
    }

    /**
     * Private flag behind setIsBackToSelling and getIsBackToSelling. Starts false.
     */
    private static boolean isBackToSelling = false;

    public static void setIsBackToSelling(boolean isBackToSelling) {
        GlobalSetting.isBackToSelling = isBackToSelling;
    }

    public static boolean getIsBackToSelling() {
        return isBackToSelling;
    }

    public static boolean valueHasBeenReseted = true;

    /**
     * Page layout modes. The prePlayMode field stores one of these.
     */
    public enum PlayMode {
        singlePage,
        doublePage,
        exam,
        doublePageExam
    }

    /**
     * Touch tool modes. SyncAction below repeats five of these names as a separate type, but the
     * ordinals differ: erase is ordinal 4 here and 2 in SyncAction. Converting between the two
     * must go by name or an explicit mapping, not by ordinal.
     */
    public enum CurrentTouchState {
        none,
        draw,
        highlighter,
        drawAnnotation,
        erase,
        stickyDraw,
        stickyText,
        webSearch,
        importPic,
        rotation,
        picturescroll,
        editText,
        addHyperlink,
        shareScreenshotToSocialNetwork,
        materialLibrary,
        stamp,
        slideShow,
        erasingPicture,
        mask
    }

    public enum SyncAction {
        none,
        draw,
        erase,
        stickyDraw,
        stickyText
    }

    //Error Mesage Content
    public static String DefaultErrorMessageStr = "";
    /**
     * Message strings start empty. resDictionary is allocated here, so it can be read before
     * anything fills it, and it then returns null for every key.
     */
    public static String DefaultCorrectMessageStr ="";
    public static HashMap<String, String> resDictionary = new HashMap<>();


    public enum RecordState {
        on, off, demo,
    }


    public enum RecordStateAnswer {
        hide, show,
    }

    public enum MediaRecordState {
        on, off,
    }

    public enum TypeOfHyperlink {
        normal, googlemap, youtube,
    }

    public enum ToolBarDisplayMode {
        hide, show,
    }

    public enum ScreenButtonState {
        on, off,
    }

    public enum TeachingCloudCreateExamButtonState {
        on, off
    }

    public enum SyncExamButtonState {
        on, off
    }

    public enum ScreenShotState {
        Send, Receiver, Close
    }


    public static float drawOffsetX = 0;
    public static boolean backgroundMusicEnable = true;

    /**
     * timerCount is computed once, at class initialization: (int)(3 * 60) = 180. Changing
     * timeOutMinute later does not update it, so both must be set together; for example,
     * timeOutMinute = 5 needs timerCount = 300.
     */
    public static double timeOutMinute = 3;
    public static int timerCount = (int)(timeOutMinute*60);
    public static boolean isInOutterAPP = false;
    /**
     * The countdown starts at the 1800 constant. Because the constant is final, resetting the
     * countdown means assigning meetingHubTouchTimeoutInitialSecond to it again.
     */
    public static final int meetingHubTouchTimeoutInitialSecond = 1800;
    public static int meetingHubTouchTimeoutCountdown = meetingHubTouchTimeoutInitialSecond;
    public static Timer meetingHubTouchTimeoutTimer;
    public static boolean currentActivityLobby =  false;

    /**
     * A static Activity reference keeps that Activity reachable, even after it finishes, until the
     * field is reassigned or set to null.
     */
    public static Activity currentActivity;

    /**
     * Login type starts as Room, the first LoginType constant.
     */
    public static LoginType currentloginType = LoginType.Room;
    /**
     * Starts null, so a null test tells whether a dialog has been stored.
     */
    public static AlertDialog CheckExistRoomSenderalert = null;

    public enum PageTurnSide {
        leftToRight, rightToLeft
    }


    public enum ButtonSide {
        top, left, right, bottom
    }


    //pciture full screen mode
    public static VideoFullScreenMode pictureFullscreenMode;

    /**
     * Starts as None. The teaching-cloud class id and enter-room flag below start at -1 and false,
     * and both can also be written through the setters declared above.
     */
    public static TeachingCloudLoginType teachingCloudLoginType = TeachingCloudLoginType.None;

    public enum TeachingCloudLoginType {
        None,
        Teacher,
        Student,
        SchoolManager,
        SystemManager
    }
    public static int teachingCloudClassID = -1;
    public static boolean teachingCloudEnterRoom = false;

    /**
     * Fixed string key; it is final, so it cannot be reassigned.
     */
    public static final String MESSAGE_KEY = "key1";

    public static String pincodeSingleRoomID;

    /**
     * An int rather than a boolean, starting at 0.
     */
    public static int isCSIM = 0;


    /**
     * Returns false for a null intent, for one with no action set, or for one whose action
     * contains the marker "- abc", and true otherwise.
     */
    public static boolean verifyIntent(Context context, Intent intent) {
        // The null checks come first because || stops at the first true operand, so getAction()
        // and contains() are never called on a null intent or a null action. The marker matches
        // anywhere in the action string, not only the whole string.
        if (intent == null || intent.getAction() == null || intent.getAction().contains("- abc")) {
            return false;
        } else {
            return true;
        }
    }


}
