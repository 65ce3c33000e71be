/*
 * Declares the envelope types that Gson fills from the client's JSON replies, as many static
 * nested classes gathered under Api. Each envelope extends Result and holds the reply's "data"
 * member in one of three forms: a single model object, a list of model objects, or an inner Data
 * class whose fields mirror the keys found inside "data". Every envelope overrides getData, so
 * code holding only a Result can still reach the parsed payload; four envelopes return null from
 * it, and SendFidoResult returns a top-level string. No shared state or call order is involved:
 * the classes are plain holders that Gson fills by reflection, and callers then read their public
 * fields.
 */
package net.brabevel.oitalk.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.brabevel.oitalk.api.model.AccessToken;
import net.brabevel.oitalk.api.model.Account;
import net.brabevel.oitalk.api.model.AccountBlock;
import net.brabevel.oitalk.api.model.AccountContact;
import net.brabevel.oitalk.api.model.AccountState;
import net.brabevel.oitalk.api.model.AdObject;
import net.brabevel.oitalk.api.model.AddedIndex;
import net.brabevel.oitalk.api.model.ApartmentSOS;
import net.brabevel.oitalk.api.model.AuthFIDO;
import net.brabevel.oitalk.api.model.BoardItem;
import net.brabevel.oitalk.api.model.Car;
import net.brabevel.oitalk.api.model.Category;
import net.brabevel.oitalk.api.model.ChatReadState;
import net.brabevel.oitalk.api.model.Chatroom;
import net.brabevel.oitalk.api.model.Department;
import net.brabevel.oitalk.api.model.Email;
import net.brabevel.oitalk.api.model.Emoticon;
import net.brabevel.oitalk.api.model.Employee;
import net.brabevel.oitalk.api.model.Exchange;
import net.brabevel.oitalk.api.model.ExtendCar;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.GroupData;
import net.brabevel.oitalk.api.model.GroupInvitationLog;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.api.model.Image;
import net.brabevel.oitalk.api.model.Invitation;
import net.brabevel.oitalk.api.model.Message;
import net.brabevel.oitalk.api.model.NextPoll;
import net.brabevel.oitalk.api.model.Notice;
import net.brabevel.oitalk.api.model.NoticeReply;
import net.brabevel.oitalk.api.model.OicallLog;
import net.brabevel.oitalk.api.model.OidriverArea;
import net.brabevel.oitalk.api.model.OidriverCallLog;
import net.brabevel.oitalk.api.model.OidriverCaller;
import net.brabevel.oitalk.api.model.ParkingSMS;
import net.brabevel.oitalk.api.model.Party;
import net.brabevel.oitalk.api.model.PartyUser;
import net.brabevel.oitalk.api.model.Point;
import net.brabevel.oitalk.api.model.Poll;
import net.brabevel.oitalk.api.model.Result;
import net.brabevel.oitalk.api.model.Schedule;
import net.brabevel.oitalk.api.model.ScheduleReply;
import net.brabevel.oitalk.api.model.Sender;
import net.brabevel.oitalk.api.model.ShopCode;
import net.brabevel.oitalk.api.model.State;
import net.brabevel.oitalk.api.model.Survey;
import net.brabevel.oitalk.api.model.Timeline;
import net.brabevel.oitalk.api.model.TimelineReply;
import net.brabevel.oitalk.api.model.TranId;
import net.brabevel.oitalk.api.model.UpdateChat;
import net.brabevel.oitalk.api.model.UrlPreview;
import net.brabevel.oitalk.api.model.Usage;
import net.brabevel.oitalk.api.model.UsageMileageLog;
import net.brabevel.oitalk.api.model.Verify;
import net.brabevel.oitalk.api.model._File;

/**
 * Api has no fields or methods of its own and only namespaces the envelopes. Every nested envelope
 * is static and has an implicit no-argument constructor, so Gson can build it with new, and field
 * initializers such as the new Data() in GroupUsers and AccountInfos then run. Many reply shapes
 * appear twice, once annotated and once matched by field name. The two members of each pair are
 * separate types, so a field added to one is never read by the other.
 */
public class Api {
    /**
     * Holds a list of AccountBlock rows with a count and a sync_dt string, all read from inside
     * the reply's "data" object rather than from its top level.
     */
    public static class AccountBlocksResult extends Result {
        /**
         * Stays null when the reply has no "data" key or sends "data": null. Check it before
         * reading data.rows or data.count, or a NullPointerException follows.
         */
        @SerializedName("data")
        public Data data;

        /**
         * Returns the typed data field as a plain Object, so code working through the Result base
         * type can get the payload without knowing this subclass. The caller must cast it back to
         * the concrete type. The same one-line override repeats in every envelope below, each
         * returning its own field.
         */
        @Override
        protected Object getData() {
            return data;
        }

        /**
         * Data is an inner class, not a static one, so each instance keeps a hidden reference to
         * its enclosing result. Java serialization writes that reference as well. Serializing a
         * Data therefore also needs the enclosing result's class to be serializable; if it is not,
         * writing fails with NotSerializableException.
         */
        public class Data implements Serializable {
            @Expose
            @SerializedName("rows")
            public List<AccountBlock> rows;

            /**
             * Read as an int, so a missing or null key leaves 0. A reply with zero rows and a
             * reply that omits count therefore look the same here.
             */
            @Expose
            @SerializedName("count")
            public int count;

            /**
             * Kept as the raw string from the reply. Nothing in this class parses it as a date,
             * compares it or checks its format.
             */
            @Expose
            @SerializedName("sync_dt")
            public String sync_dt;
        }
    }

    /**
     * The single-object counterpart of AccountBlocksResult: one AccountBlock under data.row, with
     * no count or sync_dt beside it.
     */
    public static class AccountBlockResult extends Result {
        @SerializedName("data")
        public Data data;

        @Override
        protected Object getData() {
            return data;
        }

        public class Data implements Serializable {
            @Expose
            @SerializedName("row")
            public AccountBlock row;
        }
    }

    /**
     * Wraps one ParkingSMS under data.row, while ParkingSmsListResult just below wraps a list
     * under data.rows plus a phone string.
     */
    public static class ParkingSmsResult extends Result {
        @SerializedName("data")
        public Data data;

        @Override
        protected Object getData() {
            return data;
        }

        public class Data implements Serializable {
            @SerializedName("row")
            public ParkingSMS row;
        }
    }

    public static class ParkingSmsListResult extends Result {
        @SerializedName("data")
        public Data data;

        @Override
        protected Object getData() {
            return data;
        }

        public class Data implements Serializable {
            @Expose
            @SerializedName("rows")
            public List<ParkingSMS> rows;

            /**
             * Held as an unparsed String. The code neither normalizes nor validates the number,
             * and a missing key leaves it null.
             */
            @Expose
            @SerializedName("account_mobi_e164")
            public String account_mobi_e164;
        }
    }

    /**
     * The smallest payload here: one boolean under data.badge, wrapped in a Data object.
     */
    public static class AptMoreInfoBadge extends Result {
        @SerializedName("data")
        public Data data;

        @Override
        protected Object getData() {
            return data;
        }

        public class Data implements Serializable {
            /**
             * A missing badge key, a JSON null and an explicit false all leave this false. Gson
             * skips null for a primitive field and keeps its default.
             */
            @Expose
            @SerializedName("badge")
            public boolean badge;
        }
    }

    /**
     * Same keys as Boards further down (boards and sync_dt), but annotated here and Serializable.
     * Boards matches the same keys by field name alone.
     */
    public static class BoardInfos extends Result {
        @SerializedName("data")
        public Data data;

        @Override
        protected Object getData() {
            return data;
        }

        public class Data implements Serializable {
            @Expose
            @SerializedName("boards")
            public List<BoardItem> boards;

            @Expose
            @SerializedName("sync_dt")
            public String sync_dt;
        }
    }

    /**
     * One Timeline with its reply list. getTimeline further down reads the same two keys by field
     * name, and TimelineInfos carries the list form.
     */
    public static class TimelineInfo extends Result {
        @SerializedName("data")
        public Data data;

        @Override
        protected Object getData() {
            return data;
        }

        public class Data implements Serializable {
            @SerializedName("timeline")
            public Timeline timeline;

            @SerializedName("timeline_replys")
            public List<TimelineReply> timeline_replys;
        }
    }

    /**
     * One sync page of timelines. reset_sync, count and total_count sit beside the list inside
     * data, and FreeBoardSync is the unannotated match for these five keys.
     */
    public static class TimelineInfos extends Result {
        @SerializedName("data")
        public Data data;

        @Override
        protected Object getData() {
            return data;
        }

        public class Data implements Serializable {
            /**
             * False both when the server sends false and when the key is missing, so a reply that
             * forgets reset_sync is treated as a normal incremental page.
             */
            @Expose
            @SerializedName("reset_sync")
            public boolean reset_sync;

            @Expose
            @SerializedName("timelines")
            public List<Timeline> timelines;

            /**
             * count and total_count are separate ints, each 0 when absent. Nothing here checks
             * that count stays at or below total_count or that it equals timelines.size().
             */
            @Expose
            @SerializedName("count")
            public int count;

            @Expose
            @SerializedName("total_count")
            public int total_count;


            @Expose
            @SerializedName("sync_dt")
            public String sync_dt;
        }
    }

    /**
     * The payload is the model object itself. The keys inside the reply's "data" object map
     * straight onto TimelineReply's fields, with no Data wrapper, so data.data never appears in
     * calling code.
     */
    public static class TimelineReplyInfo extends Result {
        @SerializedName("data")
        public TimelineReply data;

        @Override
        protected Object getData() {
            return data;
        }
    }

    /**
     * Parses "data" as one ScheduleReply. ScheduleReplys further down has exactly the same field
     * and differs only in its type name.
     */
    public static class ScheduleReplyInfo extends Result {
        @SerializedName("data")
        public ScheduleReply data;

        @Override
        protected Object getData() {
            return data;
        }
    }

    /**
     * Parses "data" as one NoticeReply, the same mapping used by NoiceReplyGet and NoiceReply
     * below.
     */
    public static class NoticeReplyInfo extends Result {
        @SerializedName("data")
        public NoticeReply data;

        @Override
        protected Object getData() {
            return data;
        }
    }

    public static class GoodInfo extends Result {
        /**
         * GoodInfo.Data and plain Data name the same inner class inside GoodInfo, so the qualified
         * form changes nothing about parsing.
         */
        @SerializedName("data")
        public GoodInfo.Data data;

        @Override
        protected Object getData() {
            return data;
        }

        public class Data implements Serializable {
            /**
             * A bare int read from data.addedIndex, 0 when missing. NoticeGood, ScheduleGood and
             * FreeBoardGood instead parse "data" into the AddedIndex model type, so a caller
             * switching between them gets an int here but an object there.
             */
            @Expose
            @SerializedName("addedIndex")
            public int addedIndex;
        }
    }

    /**
     * A Notice with its replies. NoticeGet further down carries the same two keys without
     * annotations or Serializable.
     */
    public static class NoticeInfo extends Result {
        @SerializedName("data")
        public Data data;

        @Override
        protected Object getData() {
            return data;
        }

        public class Data implements Serializable {
            @SerializedName("notice")
            public Notice notice;

            @SerializedName("notice_replys")
            public List<NoticeReply> notice_replys;
        }
    }

    /**
     * A sync reply carrying notices and messages side by side with reset_sync and sync_dt.
     * NoticeSync has the same four keys matched by field name.
     */
    public static class NoticeInfos extends Result {
        @SerializedName("data")
        public Data data;

        @Override
        protected Object getData() {
            return data;
        }

        public class Data implements Serializable {
            @Expose
            @SerializedName("reset_sync")
            public boolean reset_sync;

            @Expose
            @SerializedName("messages")
            public List<Message> messages;

            @Expose
            @SerializedName("notices")
            public List<Notice> notices;

            @Expose
            @SerializedName("sync_dt")
            public String sync_dt;
        }
    }

    /**
     * A category list with a sync_dt. Categories further down is the unannotated counterpart with
     * the same two keys.
     */
    public static class CategoryInfos extends Result {
        @SerializedName("data")
        public Data data;

        @Override
        protected Object getData() {
            return data;
        }

        public class Data implements Serializable {
            @Expose
            @SerializedName("categories")
            public List<Category> categories;

            @Expose
            @SerializedName("sync_dt")
            public String sync_dt;
        }
    }

    /**
     * Only a rows list of ApartmentSOS. This shape has no count, total_count or sync_dt, so
     * callers can size the result only from rows itself.
     */
    public static class ApartmentSOSListResult extends Result {
        @SerializedName("data")
        public Data data;

        @Override
        protected Object getData() {
            return data;
        }

        public class Data implements Serializable {
            @Expose
            @SerializedName("rows")
            public List<ApartmentSOS> rows;
        }
    }

    /**
     * Ad rows with sync_dt, count and total_count, in the same layout as AccountBlocksResult plus
     * a total. Both counts read 0 when their keys are absent.
     */
    public static class AdsListResult extends Result {
        @SerializedName("data")
        public Data data;

        @Override
        protected Object getData() {
            return data;
        }

        public class Data implements Serializable {
            @Expose
            @SerializedName("sync_dt")
            public String sync_dt;

            @Expose
            @SerializedName("rows")
            public List<AdObject> rows;
            @Expose
            @SerializedName("count")
            public int count;
            @Expose
            @SerializedName("total_count")
            public int total_count;
        }
    }

    public static class CarsInfo extends Result {
        @SerializedName("data")
        public Data data;

        @Override
        protected Object getData() {
            return data;
        }

        public class Data implements Serializable {
            @SerializedName("cars")
            public List<Car> cars;
        }
    }

    /**
     * Parses "data" straight into Point, with no wrapper.
     */
    public static class PointInfo extends Result {
        @SerializedName("data")
        public Point data;

        @Override
        protected Object getData() {
            return data;
        }
    }

    /**
     * A list of _File together with an id and a req_no, all taken from inside data.
     */
    public static class ChatFileMultiResult extends Result {
        @SerializedName("data")
        public Data data;

        @Override
        protected Object getData() {
            return data;
        }

        public class Data implements Serializable {
            @SerializedName("files")
            public List<_File> files;

            @SerializedName("id")
            public String id;

            /**
             * A long, so a value such as 3000000000, above int's maximum of 2147483647, still
             * parses. A missing key leaves 0.
             */
            @SerializedName("req_no")
            public long req_no;
        }
    }

    /**
     * Four strings from data: file_id, name, chat_id and thumb_url. Each is null when its key is
     * absent, and none is checked against the others.
     */
    public static class ChatFileTempResult extends Result {
        @SerializedName("data")
        public Data data;

        @Override
        protected Object getData() {
            return data;
        }

        public class Data implements Serializable {
            @SerializedName("file_id")
            public String file_id;

            @SerializedName("name")
            public String name;

            @SerializedName("chat_id")
            public String chat_id;

            @SerializedName("thumb_url")
            public String thumb_url;
        }
    }

    /**
     * Carries an int result_code together with a next_polls list. Both are read from inside data,
     * not from the top level of the reply.
     */
    public static class DoPollResult extends Result {
        @SerializedName("data")
        public Data data;

        @Override
        protected Object getData() {
            return data;
        }

        public class Data implements Serializable {
            /**
             * 0 when the key is absent, so an explicit 0 and a missing code cannot be told apart
             * here.
             */
            @SerializedName("result_code")
            public int result_code;

            /**
             * PollData further down also carries next_polls, beside the poll row itself.
             */
            @SerializedName("next_polls")
            public List<NextPoll> next_polls;
        }
    }

    /**
     * Uses the same key path as OidriverCallerInfo's row, data.row, but without the oidriver_area
     * sibling that class also reads.
     */
    public static class OidriverCallerModified extends Result {
        @SerializedName("data")
        public Data data;

        @Override
        protected Object getData() {
            return data;
        }

        /**
         * row has package access, so code outside net.brabevel.oitalk.api cannot read it from this
         * result. Gson still fills it, because it sets fields reflectively.
         */
        public class Data implements Serializable {
            @SerializedName("row")
            OidriverCaller row;
        }
    }

    /**
     * OidriverInfoResult and OidriverInfo just below match field for field. Each parses data.row
     * as an Account.
     */
    public static class OidriverInfoResult extends Result {
        @SerializedName("data")
        public Data data;

        @Override
        protected Object getData() {
            return data;
        }

        public class Data implements Serializable {
            @SerializedName("row")
            public Account row;
        }
    }

    public static class OidriverInfo extends Result {
        @SerializedName("data")
        public Data data;

        @Override
        protected Object getData() {
            return data;
        }

        public class Data implements Serializable {
            @SerializedName("row")
            public Account row;
        }
    }

    public static class OidriverCallLogsInfo extends Result {
        @Expose
        @SerializedName("data")
        public Data data;

        @Override
        protected Object getData() {
            return data;
        }

        /**
         * The list form of OidriverCallLogInfo's single row, with a count that defaults to 0.
         */
        public class Data implements Serializable {
            @Expose
            @SerializedName("rows")
            public List<OidriverCallLog> rows;

            @Expose
            @SerializedName("count")
            public int count;
        }
    }

    public static class OidriversInfo extends Result {
        @SerializedName("data")
        public Data data;

        @Override
        protected Object getData() {
            return data;
        }

        public class Data implements Serializable {
            /**
             * Declared as Number, not int or double, so it holds whatever numeric value Gson
             * produces, and it stays null, not 0, when the key is missing. For example, "mileage":
             * 12.5 gives intValue() 12 and doubleValue() 12.5.
             */
            @SerializedName("mileage")
            public Number mileage;

            /**
             * A list of UsageMileageLog, with the latest Exchange held separately in
             * last_exchange. Both are null when absent.
             */
            @SerializedName("logs")
            public List<UsageMileageLog> logs;

            @SerializedName("last_exchange")
            public Exchange last_exchange;
        }
    }

    /**
     * Reads an OidriverCaller from data.row and the OidriverArea beside it from
     * data.oidriver_area. Either can be null on its own.
     */
    public static class OidriverCallerInfo extends Result {
        @SerializedName("data")
        public Data data;

        @Override
        protected Object getData() {
            return data;
        }

        public class Data implements Serializable {
            @SerializedName("row")
            public OidriverCaller row;

            @SerializedName("oidriver_area")
            public OidriverArea oidriver_area;
        }
    }

    /**
     * Two display strings plus an Employee and an OidriverArea object, all annotated. A missing
     * key leaves its field null, so callers must check each one separately.
     */
    public static class EmployeeAndOidriverAreasInfo extends Result {
        @SerializedName("data")
        public Data data;

        @Override
        protected Object getData() {
            return data;
        }

        public class Data implements Serializable {
            @Expose
            @SerializedName("view_code")
            public String view_code;

            @Expose
            @SerializedName("view_name")
            public String view_name;

            @Expose
            @SerializedName("employee")
            public Employee employee;

            @Expose
            @SerializedName("oidriver_area")
            public OidriverArea oidriver_area;
        }
    }

    /**
     * One Exchange at data.row. OidriversInfo exposes an Exchange too, but under last_exchange.
     */
    public static class ExchangeInfo extends Result {
        @SerializedName("data")
        public Data data;

        @Override
        protected Object getData() {
            return data;
        }

        public class Data implements Serializable {
            @SerializedName("row")
            public Exchange row;

        }
    }

    /**
     * One OidriverCallLog at data.row. OidriverCallLogsInfo above holds the list form under rows.
     */
    public static class OidriverCallLogInfo extends Result {
        @SerializedName("data")
        public Data data;

        @Override
        protected Object getData() {
            return data;
        }

        public class Data implements Serializable {
            @SerializedName("row")
            public OidriverCallLog row;
        }
    }

    /**
     * Only a url string under data. It is neither parsed nor checked here, and it is null when the
     * key is missing.
     */
    public static class StaticUrlInfo extends Result {
        @SerializedName("data")
        public Data data;

        @Override
        protected Object getData() {
            return data;
        }

        public class Data implements Serializable {
            @SerializedName("url")
            public String url;
        }
    }

    public static class HolidayTables extends Result {
        @SerializedName("data")
        public Data data;

        @Override
        protected Object getData() {
            return data;
        }

        public class Data implements Serializable {
            /**
             * A list of HolidayTable under data.rows.
             */
            @SerializedName("rows")
            public List<HolidayTable> rows;

            public String sync_dt;
        }
    }

    /**
     * A Poll row plus the next_polls list. DoPollResult above carries next_polls as well, but with
     * an int result_code instead of the poll.
     */
    public static class PollData extends Result {
        @SerializedName("data")
        public Data data;

        @Override
        protected Object getData() {
            return data;
        }

        /**
         * Neither Serializable nor annotated. The keys next_polls and row are matched by field
         * name, and Java serialization of this Data throws NotSerializableException.
         */
        public class Data {
            public List<NextPoll> next_polls;
            public Poll row;
        }
    }

    /**
     * Parses "data" straight into AccountState, with no wrapper.
     */
    public static class AccountStates extends Result {
        @SerializedName("data")
        public AccountState data;

        @Override
        protected Object getData() {
            return data;
        }
    }

    /**
     * ShopCodeCheck and ShopCodeInfo below both read a ShopCode from data.row. Here the key comes
     * from the field name, and Data is not Serializable.
     */
    public static class ShopCodeCheck extends Result {
        @SerializedName("data")
        public Data data;

        @Override
        protected Object getData() {
            return data;
        }

        public class Data {
            public ShopCode row;
        }
    }

    public static class ShopCodeInfo extends Result {
        @SerializedName("data")
        public Data data;

        @Override
        protected Object getData() {
            return data;
        }

        public class Data implements Serializable {
            @SerializedName("row")
            public ShopCode row;
        }
    }

    /**
     * A GroupUser plus a list of ExtendCar. ParkingPhone just below reads the same keys by field
     * name, without annotations or Serializable.
     */
    public static class ParkingPhoneInfo extends Result {
        @SerializedName("data")
        public Data data;

        @Override
        protected Object getData() {
            return data;
        }

        public class Data implements Serializable {
            @SerializedName("group_user")
            public GroupUser group_user;

            @SerializedName("extend_cars")
            public List<ExtendCar> extend_cars;
        }
    }

    public static class ParkingPhone extends Result {
        @SerializedName("data")
        public Data data;

        @Override
        protected Object getData() {
            return data;
        }

        public class Data {
            public GroupUser group_user;
            public List<ExtendCar> extend_cars;
        }
    }

    /**
     * Badge counters split three ways, per group, per party and per chat, each as a list of
     * entries with an _id and a count, plus three plain totals.
     */
    public static class Badges extends Result {
        @Expose
        @SerializedName("data")
        public Data data;

        @Override
        protected Object getData() {
            return data;
        }

        public class Data implements Serializable {
            /**
             * Groups and Parties here are the inner classes declared below, not model types. Their
             * _id is an object, while Chat's _id is a plain string.
             */
            @Expose
            @SerializedName("groups")
            public List<Groups> groups;

            @Expose
            @SerializedName("parties")
            public List<Parties> parties;

            @Expose
            @SerializedName("chat")
            public List<Chat> chat;

            /**
             * These three totals are ints and stay 0 when absent. A missing oidriver_count looks
             * the same as no pending items.
             */
            @Expose
            @SerializedName("oidriver_count")
            public int oidriver_count;

            @Expose
            @SerializedName("group_inv_count")
            public int group_inv_count;

            @Expose
            @SerializedName("party_inv_count")
            public int party_inv_count;

            /**
             * A chat badge entry: _id is a bare string key and count an int that defaults to 0.
             */
            public class Chat implements Serializable {
                @Expose
                @SerializedName("_id")
                public String _id;

                @Expose
                @SerializedName("count")
                public int count;
            }

            public class Parties implements Serializable {
                /**
                 * _id is parsed as an object into Parties._ID. If a reply sends a plain string
                 * here, Gson stops with a JsonSyntaxException rather than skipping the entry.
                 */
                @Expose
                @SerializedName("_id")
                public _ID _id;

                @Expose
                @SerializedName("count")
                public int count;

                /**
                 * Composite key for a party badge: a type string and the party_id, both null when
                 * absent.
                 */
                public class _ID implements Serializable {
                    @Expose
                    @SerializedName("type")
                    public String type;

                    @Expose
                    @SerializedName("party_id")
                    public String party_id;
                }
            }

            /**
             * Same layout as Parties, except that its _ID carries group_id instead of party_id.
             * The two _ID classes are distinct types and cannot be swapped.
             */
            public class Groups implements Serializable {

                @Expose
                @SerializedName("_id")
                public _ID _id;
                @Expose
                @SerializedName("count")
                public int count;

                public class _ID implements Serializable {
                    @Expose
                    @SerializedName("type")
                    public String type;

                    @Expose
                    @SerializedName("group_id")
                    public String group_id;
                }
            }
        }
    }

    /**
     * UrlPreviewResult parses "data" into the UrlPreview model. UrlPreviewInfo below parses the
     * same key into its own inner Data, which also has an error sub-object.
     */
    public static class UrlPreviewResult extends Result {
        @SerializedName("data")
        public UrlPreview data;

        @Override
        protected Object getData() {
            return data;
        }
    }

    public static class UrlPreviewInfo extends Result {
        @SerializedName("data")
        public Data data;

        @Override
        protected Object getData() {
            return data;
        }

        /**
         * Package-private, so code outside net.brabevel.oitalk.api cannot name this type, even
         * though Data.error is public. Gson fills it by reflection.
         */
        class UrlPreviewError {
            public String url;
            public String code;
            public String title;
            /**
             * status and retryAfter are ints and temporary is a boolean, so each reads as 0 or
             * false when its key is missing, as if the error were not temporary.
             */
            public int status;
            public int retryAfter;
            public String message;
            public boolean temporary;
        }

        public class Data {
            public String id;
            public String type;
            public String title;
            public String url;
            public String site_name;
            public String description;
            public String updated_time;
            /**
             * Starts as an empty ArrayList only when a Data is made with new. A reply carrying
             * "image": null stores null here, so readers should still check for null.
             */
            public List<Image> image = new ArrayList<Image>();
            public UrlPreviewError error;

            public String reg_dt;
        }
    }

    /**
     * Three display strings under data (call_type, view_name and view_photo_thumb_url), matched by
     * field name.
     */
    public static class oiCallLogReceiver extends Result {
        @SerializedName("data")
        public Data data;

        @Override
        protected Object getData() {
            return data;
        }

        public class Data {
            public String call_type;
            public String view_name;
            public String view_photo_thumb_url;
        }
    }

    public static class oiCallLogSub extends Result {
        @SerializedName("data")
        public Data data;

        @Override
        protected Object getData() {
            return data;
        }

        public class Data {
            public OicallLog oicall_log;
            /**
             * 0 when the key is missing, the same value as an explicit zero.
             */
            public int oicall_remaining_sec;
        }
    }

    /**
     * Parses "data" straight into OicallLog, as OicallRequest further down does.
     */
    public static class oiCallLog extends Result {
        @SerializedName("data")
        public OicallLog data;

        @Override
        protected Object getData() {
            return data;
        }
    }

    public static class GetOicallLog extends Result {
        @SerializedName("data")
        public Data data;

        @Override
        protected Object getData() {
            return data;
        }

        public class Data {
            public int view_time_sec;
            public List<OicallLog> oicall_log;
            public int total_count;
        }
    }


    /**
     * The only envelope whose payload is a top-level field of the reply rather than something
     * under "data".
     */
    public static class SendFidoResult extends Result {
        /**
         * Matched by the field name resultCode, so under Gson's default naming the reply key must
         * be spelled exactly that way, in camel case, unlike the snake case keys elsewhere.
         */
        public String resultCode;

        /**
         * Returns the resultCode string itself, so getData yields a String here rather than a
         * model object or a Data wrapper.
         */
        @Override
        protected Object getData() {
            return resultCode;
        }
    }

    /**
     * "data" must be a JSON array, parsed into a list of AuthFIDO. A single object at that key
     * makes Gson stop with a JsonSyntaxException.
     */
    public static class AuthFido extends Result {
        @SerializedName("data")
        public List<AuthFIDO> data;

        @Override
        protected Object getData() {
            return data;
        }
    }

    /**
     * A senders list with sync_dt and oicall_phone_e164. GroupSenderInfos further down reads the
     * same three keys with annotations and Serializable.
     */
    public static class GetGroupSenders extends Result {
        @SerializedName("data")
        public Data data;

        @Override
        protected Object getData() {
            return data;
        }

        public class Data {
            public String sync_dt;
            public String oicall_phone_e164;
            public List<Sender> senders;
        }
    }

    /**
     * A Group, GroupUser and Usage from data. GroupInfo further down reads these plus group_data.
     */
    public static class GetGroupInfo extends Result {
        @SerializedName("data")
        public Data data;

        @Override
        protected Object getData() {
            return data;
        }

        public class Data {
            public Group group;
            public GroupUser group_user;
            public Usage usage;
        }
    }

    /**
     * "data" is parsed as a Notice. ScheduleReplyCommentModify and NoticeReplyCommentModify below
     * map it onto the same Notice type.
     */
    public static class TimelineReplyCommentModify extends Result {
        @SerializedName("data")
        public Notice data;

        @Override
        protected Object getData() {
            return data;
        }
    }

    public static class ScheduleReplyCommentModify extends Result {
        @SerializedName("data")
        public Notice data;

        @Override
        protected Object getData() {
            return data;
        }
    }

    public static class NoticeReplyCommentModify extends Result {
        @SerializedName("data")
        public Notice data;

        @Override
        protected Object getData() {
            return data;
        }
    }

    /**
     * A list of Email read from the key accounts, not emails. The field name is the key, so
     * renaming it breaks parsing.
     */
    public static class Emails extends Result {
        @SerializedName("data")
        public Data data;

        @Override
        protected Object getData() {
            return data;
        }

        public class Data {
            public List<Email> accounts;
        }
    }

    /**
     * One long from data.keep_alive_period. It is 0 when absent, and this code fixes no unit for
     * it.
     */
    public static class AccountKeepAlive extends Result {
        @SerializedName("data")
        public Data data;

        @Override
        protected Object getData() {
            return data;
        }

        public class Data {
            public long keep_alive_period;
        }
    }

    /**
     * Notices, schedules and timelines with one sync_dt. PartyNews below has the same layout, and
     * NewsInfo reads the same keys with annotations.
     */
    public static class GroupNews extends Result {
        @SerializedName("data")
        public Data data;

        @Override
        protected Object getData() {
            return data;
        }

        public class Data {
            public List<Notice> notices;
            public List<Schedule> schedules;
            public List<Timeline> timelines;
            public String sync_dt;

        }

    }

    public static class PartyNews extends Result {
        @SerializedName("data")
        public Data data;

        @Override
        protected Object getData() {
            return data;
        }

        public class Data {
            public List<Notice> notices;
            public List<Schedule> schedules;
            public List<Timeline> timelines;
            public String sync_dt;

        }

    }

    /**
     * "data" is an array of Emoticon, and an absent key leaves the list null rather than empty.
     */
    public static class EmoticonInfos extends Result {
        @SerializedName("data")
        public List<Emoticon> data;

        @Override
        protected Object getData() {
            return data;
        }
    }

    /**
     * Parses "data" as one NoticeReply. NoiceReply further down has exactly the same field.
     */
    public static class NoiceReplyGet extends Result {
        @SerializedName("data")
        public NoticeReply data;

        @Override
        protected Object getData() {
            return data;
        }
    }

    /**
     * A reply list with a sync_dt. NoticeReplySync further down has the same two fields.
     */
    public static class NoticeReplyGet extends Result {
        @SerializedName("data")
        public Data data;

        @Override
        protected Object getData() {
            return data;
        }

        public class Data {
            public List<NoticeReply> notice_replys;
            public String sync_dt;
        }
    }

    /**
     * A Notice with its replies, matched by field name. The annotated NoticeInfo reads the same
     * keys.
     */
    public static class NoticeGet extends Result {
        @SerializedName("data")
        public Data data;

        @Override
        protected Object getData() {
            return data;
        }

        public class Data {
            public Notice notice;
            public List<NoticeReply> notice_replys;
        }
    }

    /**
     * The unannotated counterpart of BoardInfos, with the same boards and sync_dt keys.
     */
    public static class Boards extends Result {
        @SerializedName("data")
        public Data data;

        @Override
        protected Object getData() {
            return data;
        }

        public class Data {
            public List<BoardItem> boards;
            public String sync_dt;
        }
    }

    /**
     * The unannotated counterpart of CategoryInfos, with the same categories and sync_dt keys.
     */
    public static class Categories extends Result {
        @SerializedName("data")
        public Data data;

        @Override
        protected Object getData() {
            return data;
        }

        public class Data {
            public List<Category> categories;
            public String sync_dt;
        }
    }

    /**
     * getMessages expects "data" as an array of Message, while getMessage below expects one
     * Message object. A reply of the other shape fails to parse instead of coercing.
     */
    public static class getMessages extends Result {
        @SerializedName("data")
        public List<Message> data;

        @Override
        protected Object getData() {
            return data;
        }
    }

    public static class getMessage extends Result {
        @SerializedName("data")
        public Message data;

        @Override
        protected Object getData() {
            return data;
        }
    }

    /**
     * Same four keys as NoticeInfos: notices, messages, sync_dt and reset_sync, with reset_sync
     * false when absent.
     */
    public static class NoticeSync extends Result {
        @SerializedName("data")
        public Data data;

        @Override
        protected Object getData() {
            return data;
        }

        public class Data {
            public List<Notice> notices;
            public List<Message> messages;
            public String sync_dt;
            public boolean reset_sync;
        }
    }

    /**
     * Annotated and Serializable. GroupNews and PartyNews read the same four keys by field name.
     */
    public static class NewsInfo extends Result {
        @SerializedName("data")
        public Data data;

        @Override
        protected Object getData() {
            return data;
        }

        public class Data implements Serializable {
            @Expose
            @SerializedName("schedules")
            public List<Schedule> schedules;

            @Expose
            @SerializedName("timelines")
            public List<Timeline> timelines;

            @Expose
            @SerializedName("notices")
            public List<Notice> notices;

            @Expose
            @SerializedName("sync_dt")
            public String sync_dt;
        }

    }

    /**
     * addedIndex as a bare int inside data, like GoodInfo and FreeBoardReplyGood. It is 0 when the
     * key is missing.
     */
    public static class NoticeReplyGood extends Result {
        @SerializedName("data")
        public Data data;

        @Override
        protected Object getData() {
            return data;
        }

        public class Data {
            public int addedIndex;
        }

    }

    /**
     * NoticeReplyFileinfo, NoticeFileInfos, ScheduleReplyFileinfo, ScheduleFileInfos,
     * TimelineReplyFileinfo and FreeBoardFileInfos each parse "data" as one _File object, not as a
     * list.
     */
    public static class NoticeReplyFileinfo extends Result {
        @SerializedName("data")
        public _File data;

        @Override
        protected Object getData() {
            return data;
        }
    }

    /**
     * Field for field the same as NoiceReplyGet: one NoticeReply straight from "data".
     */
    public static class NoiceReply extends Result {
        @SerializedName("data")
        public NoticeReply data;

        @Override
        protected Object getData() {
            return data;
        }
    }

    public static class NoticeReplySync extends Result {
        @SerializedName("data")
        public Data data;

        @Override
        protected Object getData() {
            return data;
        }

        public class Data {
            public List<NoticeReply> notice_replys;
            public String sync_dt;
        }
    }

    /**
     * Parses "data" into the AddedIndex model. ScheduleGood and FreeBoardGood below do the same.
     */
    public static class NoticeGood extends Result {
        @SerializedName("data")
        public AddedIndex data;

        @Override
        protected Object getData() {
            return data;
        }
    }

    public static class NoticeFileInfos extends Result {
        @SerializedName("data")
        public _File data;

        @Override
        protected Object getData() {
            return data;
        }
    }

    /**
     * NoticeModify and Notices below both parse "data" as a single Notice.
     */
    public static class NoticeModify extends Result {
        @SerializedName("data")
        public Notice data;

        @Override
        protected Object getData() {
            return data;
        }
    }

    public static class Notices extends Result {
        @SerializedName("data")
        public Notice data;

        @Override
        protected Object getData() {
            return data;
        }
    }

    public static class ScheduleGood extends Result {
        @SerializedName("data")
        public AddedIndex data;

        @Override
        protected Object getData() {
            return data;
        }
    }

    public static class ScheduleReplyFileinfo extends Result {
        @SerializedName("data")
        public _File data;

        @Override
        protected Object getData() {
            return data;
        }
    }

    public static class ScheduleReplys extends Result {
        @SerializedName("data")
        public ScheduleReply data;

        @Override
        protected Object getData() {
            return data;
        }
    }

    /**
     * A schedule reply list with a sync_dt. Unlike ScheduleSync, there is no reset_sync.
     */
    public static class ScheduleReplysSync extends Result {
        @SerializedName("data")
        public Data data;

        @Override
        protected Object getData() {
            return data;
        }

        public class Data {
            public List<ScheduleReply> schedule_replys;
            public String sync_dt;
        }
    }

    public static class ScheduleFileInfos extends Result {
        @SerializedName("data")
        public _File data;

        @Override
        protected Object getData() {
            return data;
        }
    }

    /**
     * Same layout as ScheduleInfo below, with the keys schedule and schedule_replys matched by
     * field name.
     */
    public static class getSchedule extends Result {
        @SerializedName("data")
        public Data data;

        @Override
        protected Object getData() {
            return data;
        }

        public class Data {
            public Schedule schedule;
            public List<ScheduleReply> schedule_replys;
        }
    }

    public static class ScheduleInfo extends Result {
        @SerializedName("data")
        public Data data;

        @Override
        protected Object getData() {
            return data;
        }

        public class Data implements Serializable {
            @SerializedName("schedule")
            public Schedule schedule;

            @SerializedName("schedule_replys")
            public List<ScheduleReply> schedule_replys;
        }
    }

    /**
     * schedules, reset_sync and sync_dt. ScheduleSync below is the unannotated counterpart with
     * the same three keys.
     */
    public static class ScheduleInfos extends Result {
        @SerializedName("data")
        public Data data;

        @Override
        protected Object getData() {
            return data;
        }

        public class Data implements Serializable {
            @Expose
            @SerializedName("schedules")
            public List<Schedule> schedules;

            @Expose
            @SerializedName("reset_sync")
            public boolean reset_sync;

            @Expose
            @SerializedName("sync_dt")
            public String sync_dt;
        }
    }

    public static class ScheduleSync extends Result {
        @SerializedName("data")
        public Data data;

        @Override
        protected Object getData() {
            return data;
        }

        public class Data {
            public List<Schedule> schedules;
            public String sync_dt;
            public boolean reset_sync;
        }
    }

    /**
     * ScheduleModify and Schedules below both parse "data" as one Schedule.
     */
    public static class ScheduleModify extends Result {
        @SerializedName("data")
        public Schedule data;

        @Override
        protected Object getData() {
            return data;
        }
    }

    public static class Schedules extends Result {
        @SerializedName("data")
        public Schedule data;

        @Override
        protected Object getData() {
            return data;
        }
    }

    /**
     * TimelineReplySync and FreeBoardReplyListGet share the same two fields: a TimelineReply list
     * and a sync_dt.
     */
    public static class TimelineReplySync extends Result {
        @SerializedName("data")
        public Data data;

        @Override
        protected Object getData() {
            return data;
        }

        public class Data {
            public List<TimelineReply> timeline_replys;
            public String sync_dt;
        }
    }

    public static class TimelineReplyFileinfo extends Result {
        @SerializedName("data")
        public _File data;

        @Override
        protected Object getData() {
            return data;
        }
    }

    /**
     * FreeBoardReplyGet and FreeBoardTimelineReply further down both parse "data" as one
     * TimelineReply.
     */
    public static class FreeBoardReplyGet extends Result {
        @SerializedName("data")
        public TimelineReply data;

        @Override
        protected Object getData() {
            return data;
        }
    }

    public static class FreeBoardReplyListGet extends Result {
        @SerializedName("data")
        public Data data;

        @Override
        protected Object getData() {
            return data;
        }

        public class Data {
            public List<TimelineReply> timeline_replys;
            public String sync_dt;
        }
    }

    /**
     * Reads TimelineInfo's keys, timeline and timeline_replys, by field name.
     */
    public static class getTimeline extends Result {
        @SerializedName("data")
        public Data data;

        @Override
        protected Object getData() {
            return data;
        }

        public class Data {
            public Timeline timeline;
            public List<TimelineReply> timeline_replys;
        }
    }

    /**
     * Timelines plus sync_dt only. FreeBoardSync below adds reset_sync, count and total_count,
     * which makes it the unannotated match for TimelineInfos.
     */
    public static class TimelineSync extends Result {
        @SerializedName("data")
        public Data data;

        @Override
        protected Object getData() {
            return data;
        }

        public class Data {
            public List<Timeline> timelines;
            public String sync_dt;
        }
    }

    public static class FreeBoardSync extends Result {
        @SerializedName("data")
        public Data data;

        @Override
        protected Object getData() {
            return data;
        }

        public class Data {
            public List<Timeline> timelines;
            public String sync_dt;
            public boolean reset_sync;
            public int count;
            public int total_count;
        }
    }

    /**
     * A bare int index inside data, 0 when missing, like NoticeReplyGood.
     */
    public static class FreeBoardReplyGood extends Result {
        @SerializedName("data")
        public Data data;

        @Override
        protected Object getData() {
            return data;
        }

        public class Data {
            public int addedIndex;
        }
    }

    public static class FreeBoardTimelineReply extends Result {
        @SerializedName("data")
        public TimelineReply data;

        @Override
        protected Object getData() {
            return data;
        }
    }

    public static class FreeBoardGood extends Result {
        @SerializedName("data")
        public AddedIndex data;

        @Override
        protected Object getData() {
            return data;
        }
    }

    public static class FreeBoardFileInfos extends Result {
        @SerializedName("data")
        public _File data;

        @Override
        protected Object getData() {
            return data;
        }
    }

    /**
     * timelineModify and FreeBoardEdit below both parse "data" as one Timeline.
     */
    public static class timelineModify extends Result {
        @SerializedName("data")
        public Timeline data;

        @Override
        protected Object getData() {
            return data;
        }
    }

    public static class FreeBoardEdit extends Result {
        @SerializedName("data")
        public Timeline data;

        @Override
        protected Object getData() {
            return data;
        }
    }

    /**
     * "data" is an array of ChatReadState, with no sync_dt beside it.
     */
    public static class ChatReadStateInfo extends Result {
        @SerializedName("data")
        public List<ChatReadState> data;

        @Override
        protected Object getData() {
            return data;
        }
    }

    /**
     * Three lists keyed update, add and delete, plus sync_dt. Each list is null, not empty, when
     * its key is missing.
     */
    public static class ChatInfos extends Result {
        @SerializedName("data")
        public Data data;

        @Override
        protected Object getData() {
            return data;
        }

        public class Data implements Serializable {
            @Expose
            @SerializedName("update")
            public List<UpdateChat> update;

            /**
             * Written fully qualified because the model Chat is not imported. Badges.Data.Chat is
             * a different class that holds only _id and count.
             */
            @Expose
            @SerializedName("add")
            public List<net.brabevel.oitalk.api.model.Chat> add;

            /**
             * Each entry is a bare string, not an object, so the reply must send plain strings in
             * this array.
             */
            @Expose
            @SerializedName("delete")
            public List<String> delete;

            @Expose
            @SerializedName("sync_dt")
            public String sync_dt;
        }
    }

    public static class ChatInfo extends Result {
        @SerializedName("data")
        public net.brabevel.oitalk.api.model.Chat data;

        @Override
        protected Object getData() {
            return data;
        }
    }

    /**
     * A member list parsed as Account objects straight from the "data" array.
     */
    public static class ChatroomMemberInfos extends Result {
        @SerializedName("data")
        public List<Account> data;

        @Override
        protected Object getData() {
            return data;
        }
    }

    /**
     * An id, a req_no and a _File, all annotated. ChatIdInfo below reads the same keys by field
     * name.
     */
    public static class ChatID extends Result {
        @Expose
        @SerializedName("data")
        public Data data;

        @Override
        protected Object getData() {
            return data;
        }

        public class Data implements Serializable {
            @Expose
            @SerializedName("id")
            public String id;

            @Expose
            @SerializedName("req_no")
            public long req_no;

            @Expose
            @SerializedName("file")
            public _File file;
        }
    }

    public static class ChatIdInfo extends Result {
        @SerializedName("data")
        public Data data;

        @Override
        protected Object getData() {
            return data;
        }

        public class Data {
            public String id;
            public long req_no;
            public _File file;
        }
    }

    /**
     * Has no payload field, so getData returns null. Gson ignores any "data" the reply carries,
     * and only Result's own fields are filled.
     */
    public static class PushAlertInfo extends Result {
        @Override
        protected Object getData() {
            return null;
        }
    }

    /**
     * Chatrooms is a bare array of Chatroom and ChatroomInfo a single one. ChatroomInfos and
     * ChatroomList wrap the array under chat_rooms with a sync_dt.
     */
    public static class Chatrooms extends Result {
        @SerializedName("data")
        public List<Chatroom> data;

        @Override
        protected Object getData() {
            return data;
        }
    }

    public static class ChatroomInfo extends Result {
        @SerializedName("data")
        public Chatroom data;

        @Override
        protected Object getData() {
            return data;
        }
    }

    public static class ChatroomInfos extends Result {
        @Expose
        @SerializedName("data")
        public Data data;

        @Override
        protected Object getData() {
            return data;
        }

        public class Data implements Serializable {
            @Expose
            @SerializedName("chat_rooms")
            public List<Chatroom> chat_rooms;

            @Expose
            @SerializedName("sync_dt")
            public String sync_dt;
        }
    }

    public static class ChatroomList extends Result {
        @SerializedName("data")
        public Data data;

        @Override
        protected Object getData() {
            return data;
        }

        public class Data {
            public List<Chatroom> chat_rooms;
            public String sync_dt;
        }
    }

    /**
     * A GroupUser and a PartyUser side by side. Either is null when the reply carries only one of
     * them.
     */
    public static class InvitationAnswerInfo extends Result {
        @SerializedName("data")
        public Data data;

        @Override
        protected Object getData() {
            return data;
        }

        public class Data {
            public GroupUser group_user;
            public PartyUser party_user;
        }
    }

    /**
     * Like PushAlertInfo, it has no payload, so getData returns null.
     */
    public static class InvitationAnswerInfos extends Result {

        @Override
        protected Object getData() {
            return null;
        }
    }

    /**
     * An Invitation list with a sync_dt, both matched by field name.
     */
    public static class Invitations extends Result {
        @SerializedName("data")
        public Data data;

        @Override
        protected Object getData() {
            return data;
        }

        public class Data {
            public List<Invitation> invitations;
            public String sync_dt;
        }
    }

    /**
     * A Party plus its schedules, notices, timelines, party users and invitations in one reply,
     * with a sync_dt. Each list is null when absent.
     */
    public static class PartyOpenInfos extends Result {
        @SerializedName("data")
        public Data data;

        @Override
        protected Object getData() {
            return data;
        }

        public class Data {
            public Party party;
            public List<Schedule> schedules;
            public List<Notice> notices;
            public List<Timeline> timelines;
            public List<PartyUser> party_users;
            public List<Invitation> invitations;
            public String sync_dt;
        }
    }

    /**
     * A party user list with invitations and a sync_dt.
     */
    public static class PartyUserInfos extends Result {
        @SerializedName("data")
        public Data data;

        @Override
        protected Object getData() {
            return data;
        }

        public class Data {
            public List<PartyUser> party_users;
            public List<Invitation> invitations;
            public String sync_dt;
        }
    }

    public static class PartyInfos extends Result {
        @SerializedName("data")
        public Data data;

        @Override
        protected Object getData() {
            return data;
        }

        public class Data {
            /**
             * The key is partys, spelled as the field name. A reply using parties would leave this
             * null.
             */
            public List<Party> partys;
            public List<Invitation> invitations;
            public String sync_dt;
        }
    }

    /**
     * PartyInfo parses one Party, while Partys below parses an array.
     */
    public static class PartyInfo extends Result {
        @SerializedName("data")
        public Party data;

        @Override
        protected Object getData() {
            return data;
        }
    }

    public static class Partys extends Result {
        @SerializedName("data")
        public List<Party> data;

        @Override
        protected Object getData() {
            return data;
        }
    }

    /**
     * DepartmentListsSub and OwnDepartmentListInfo further down both parse "data" as a bare
     * Department array.
     */
    public static class DepartmentListsSub extends Result {
        @SerializedName("data")
        public List<Department> data;

        @Override
        protected Object getData() {
            return data;
        }
    }

    public static class DepartmentNameLists extends Result {
        @SerializedName("data")
        public Data data;

        @Override
        protected Object getData() {
            return data;
        }

        public class Data {
            public String sync_dt;
            public List<Department> rows;
        }
    }

    public static class DepartmentNameListInfo extends Result {
        @SerializedName("data")
        public Data data;

        @Override
        protected Object getData() {
            return data;
        }

        public class Data implements Serializable {
            @SerializedName("rows")
            public List<Department> rows;

            @SerializedName("sync_dt")
            public String sync_dt;
        }
    }

    public static class OwnDepartmentListInfo extends Result {
        @SerializedName("data")
        public List<Department> data;

        @Override
        protected Object getData() {
            return data;
        }
    }

    /**
     * departments, group_user_count and sync_dt. DepartmentLists below is the unannotated
     * counterpart, and group_user_count is 0 when absent in both.
     */
    public static class DepartmentListInfo extends Result {
        @SerializedName("data")
        public Data data;

        @Override
        protected Object getData() {
            return data;
        }

        public class Data implements Serializable {
            @SerializedName("departments")
            public List<Department> departments;

            @SerializedName("group_user_count")
            public int group_user_count;

            @SerializedName("sync_dt")
            public String sync_dt;
        }
    }

    public static class DepartmentLists extends Result {
        @SerializedName("data")
        public Data data;

        @Override
        protected Object getData() {
            return data;
        }

        public class Data {
            public List<Department> departments;
            public String sync_dt;
            public int group_user_count;
        }
    }

    /**
     * A page of group users: the list, sync_dt, reset_sync, count, total_count and
     * show_department_ids.
     */
    public static class GroupUsers extends Result {
        /**
         * Starts as an empty Data, so after a reply with no "data" key this is an empty Data with
         * null lists and zero counts rather than null. A reply carrying "data": null still stores
         * null.
         */
        @SerializedName("data")
        public Data data = new Data();

        @Override
        protected Object getData() {
            return data;
        }

        public class Data {
            public String sync_dt;
            public List<GroupUser> group_users;
            public int count;
            public boolean reset_sync;
            public int total_count;
            /**
             * A list of plain id strings, null when the key is missing.
             */
            public List<String> show_department_ids;
        }
    }

    /**
     * The widest group reply: group and group_user, five lists, four int counts and sync_dt. Every
     * count defaults to 0 and every list to null.
     */
    public static class GroupOpenInfos extends Result {
        @SerializedName("data")
        public Data data;

        @Override
        protected Object getData() {
            return data;
        }

        public class Data {
            public Group group;
            public GroupUser group_user;
            public List<Schedule> schedules;
            public List<Notice> notices;
            public List<Timeline> timelines;
            public List<GroupUser> group_users;
            public List<Category> categories;
            public List<Department> departments;
            public int group_user_count;
            public int notice_count;
            public int schedule_count;
            public int timeline_count;
            public String sync_dt;
        }
    }

    public static class OicallRequest extends Result {
        @SerializedName("data")
        public OicallLog data;

        @Override
        protected Object getData() {
            return data;
        }
    }

    public static class OicallLogCallerInfo extends Result {
        @SerializedName("data")
        public Data data;

        @Override
        protected Object getData() {
            return data;
        }

        public class Data {
            /**
             * Keys named explicitly here. They match oiCallLogSub's field names, so the two
             * classes parse the same reply.
             */
            @SerializedName("oicall_log")
            public OicallLog oicall_log;

            @SerializedName("oicall_remaining_sec")
            public int oicall_remaining_sec;
        }
    }

    public static class OicallLogInfo extends Result {
        @SerializedName("data")
        public Data data;

        @Override
        protected Object getData() {
            return data;
        }

        public class Data {
            /**
             * view_time_sec and total_count are ints, 0 when missing, read beside the OicallLog
             * list.
             */
            @SerializedName("view_time_sec")
            public int view_time_sec;

            @SerializedName("oicall_log")
            public List<OicallLog> oicall_log;

            @SerializedName("total_count")
            public int total_count;
        }
    }

    public static class GroupSenderInfos extends Result {
        @SerializedName("data")
        public Data data;

        @Override
        protected Object getData() {
            return data;
        }

        public class Data implements Serializable {
            @SerializedName("sync_dt")
            public String sync_dt;

            @SerializedName("oicall_phone_e164")
            public String oicall_phone_e164;

            @SerializedName("senders")
            public List<Sender> senders;
        }
    }

    /**
     * The list key is groups_users, with an s after group, unlike group_users in GroupUsers and
     * GroupOpenInfos. Each field name is its key, so these spellings must match the reply exactly.
     */
    public static class GroupUserInfos extends Result {
        @SerializedName("data")
        public Data data;

        @Override
        protected Object getData() {
            return data;
        }

        public class Data {
            public List<GroupUser> groups_users;
            public List<Invitation> invitations;
            public String sync_dt;
        }
    }

    /**
     * One GroupUser parsed straight from "data".
     */
    public static class GroupUserInfo extends Result {
        @SerializedName("data")
        public GroupUser data;

        @Override
        protected Object getData() {
            return data;
        }
    }

    /**
     * Groups, invitations, invitation logs and request_join_groups, plus a sync_dt.
     */
    public static class GroupInfos extends Result {
        @SerializedName("data")
        public Data data;

        @Override
        protected Object getData() {
            return data;
        }

        public class Data {
            public List<Group> groups;
            public List<Invitation> invitations;
            public List<GroupInvitationLog> group_invitation_logs;
            public List<Group> request_join_groups;
            public String sync_dt;
        }
    }

    /**
     * A groups list and the int enabled_request_join_group_count, which is 0 when the key is
     * absent.
     */
    public static class GroupsInfo extends Result {
        @SerializedName("data")
        public Data data;

        @Override
        protected Object getData() {
            return data;
        }

        public class Data {
            public List<Group> groups;
            public int enabled_request_join_group_count;
        }
    }

    public static class GroupInfo extends Result {
        @SerializedName("data")
        public Data data;

        @Override
        protected Object getData() {
            return data;
        }

        /**
         * Annotated and Serializable. It carries group_data in addition to GetGroupInfo's three
         * fields.
         */
        public class Data implements Serializable {
            @Expose
            @SerializedName("group")
            public Group group;

            @Expose
            @SerializedName("group_data")
            public GroupData group_data;

            @Expose
            @SerializedName("group_user")
            public GroupUser group_user;

            @Expose
            @SerializedName("usage")
            public Usage usage;
        }
    }

    /**
     * account_contacts with a sync_dt, both matched by field name.
     */
    public static class AccountContactInfo extends Result {
        @SerializedName("data")
        public Data data;

        @Override
        protected Object getData() {
            return data;
        }

        public class Data {
            public List<AccountContact> account_contacts;
            public String sync_dt;
        }
    }

    /**
     * Only an auth_code string from data, null when absent.
     */
    public static class AuthCodeInfo extends Result {
        @SerializedName("data")
        public Data data;

        @Override
        protected Object getData() {
            return data;
        }

        public class Data {
            public String auth_code;
        }
    }

    public static class AccountInfos extends Result {
        /**
         * Starts as an empty Data, as in GroupUsers. An absent "data" key leaves accounts and
         * sync_dt null inside a non-null Data.
         */
        @SerializedName("data")
        public Data data = new Data();

        @Override
        protected Object getData() {
            return data;
        }

        public class Data {
            public String sync_dt;
            public List<Account> accounts;
        }
    }

    /**
     * One Account parsed straight from "data".
     */
    public static class AccountInfo extends Result {
        @SerializedName("data")
        public Account data;

        @Override
        protected Object getData() {
            return data;
        }
    }

    /**
     * An int event_point, 0 when absent, plus an Account.
     */
    public static class JoinInfo extends Result {
        @SerializedName("data")
        public Data data;

        @Override
        protected Object getData() {
            return data;
        }

        public class Data {
            public int event_point;
            public Account account;
        }
    }

    /**
     * ThinkCallState parses "data" into State, and ThinkCallInfo below parses it into TranId.
     */
    public static class ThinkCallState extends Result {
        @SerializedName("data")
        public State data;

        @Override
        protected Object getData() {
            return data;
        }
    }

    public static class ThinkCallInfo extends Result {
        @SerializedName("data")
        public TranId data;

        @Override
        protected Object getData() {
            return data;
        }
    }

    /**
     * The broadest account reply: account, groups, invitations, request_join_groups, chat rooms,
     * partys and surveys, plus token, client_secret, fb_access_token and sync_dt.
     */
    public static class AuthInfo extends Result {
        @SerializedName("data")
        public Data data;

        @Override
        protected Object getData() {
            return data;
        }

        public class Data {
            public String sync_dt;
            public Account account;
            public List<Group> groups;
            public List<Invitation> invitations;
            public List<Group> request_join_groups;
            public List<Chatroom> chat_rooms;
            public List<Party> partys;
            public List<Survey> surveys;
            /**
             * Each of these three is a plain String matched by field name and null when its key is
             * absent.
             */
            public String token;
            public String client_secret;
            public String fb_access_token;
        }
    }

    /**
     * Parses "data" into AccessToken, with no wrapper.
     */
    public static class AccessTokenInfo extends Result {
        @SerializedName("data")
        public AccessToken data;

        @Override
        protected Object getData() {
            return data;
        }
    }

    /**
     * Parses "data" into Verify, with no wrapper.
     */
    public static class VerifyInfo extends Result {
        @SerializedName("data")
        public Verify data;

        @Override
        protected Object getData() {
            return data;
        }
    }

    /**
     * ErrorReportResult and ErrorResult below carry no payload field. getData returns null, so
     * anything read from the reply lands only in Result's own fields.
     */
    public static class ErrorReportResult extends Result {
        @Override
        protected Object getData() {
            return null;
        }
    }

    public static class ErrorResult extends Result {
        @Override
        protected Object getData() {
            return null;
        }
    }

}
