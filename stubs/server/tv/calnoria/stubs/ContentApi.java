/*
 * Stands in for the content API the app reads through network/ContentApiService: channels, shows,
 * episodes, search, tags/{tag}, shows/{id}, episodes/{id}, epgs/{triplet} and epgs/dth/{triplet}.
 * Every answer is computed from the data file and the request: the airings are laid out from the
 * file's daily schedule on the days around the day the server starts; lists honour limit, offset,
 * sort, q, categories (with * wildcards), available_from/available_to, entity_type, start/end; and
 * include_related, expand_related, related_level and related_entity_types shape the "related" map.
 * Lists answer {data, meta: {pagination}}, single entities {data}; dates are yyyy-MM-dd'T'HH:mm:ssZ.
 * An empty list is a 200 with no data (the app takes a 204 as an error); an unknown id is a 404.
 */
package tv.calnoria.stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import tv.calnoria.stubs.StubServer.Reply;

final class ContentApi {

    /** The days, relative to the start day, that get airings: the day before to beyond the guide's week. */
    private static final int FIRST_DAY = -1;
    private static final int LAST_DAY = 8;

    private final ObjectMapper mapper;
    private final String baseUrl;
    /** Entities by type ("channels", "images", "shows", "seasons", "episodes", "epgs"), then id. */
    private final Map<String, Map<String, ObjectNode>> entities = new LinkedHashMap<>();

    ContentApi(ObjectMapper mapper, JsonNode data, String baseUrl, LocalDate startDay) {
        this.mapper = mapper;
        this.baseUrl = baseUrl;
        for (String type : Arrays.asList("channels", "images", "shows", "seasons", "episodes")) {
            Map<String, ObjectNode> byId = new LinkedHashMap<>();
            for (JsonNode node : data.get(type)) {
                byId.put(node.path(type.equals("channels") ? "channel_code" : "id").asText(), (ObjectNode) node);
            }
            entities.put(type, byId);
        }
        // Each schedule slot airs on every day; its episode list moves on one step a day
        List<ObjectNode> airings = new ArrayList<>();
        ZoneId zone = ZoneId.systemDefault();
        for (JsonNode schedule : data.get("schedule")) {
            String channel = schedule.get("channel").asText();
            for (int day = FIRST_DAY; day <= LAST_DAY; day++) {
                LocalDate date = startDay.plusDays(day);
                for (JsonNode slot : schedule.get("slots")) {
                    long start = date.atTime(LocalTime.parse(slot.get("at").asText())).atZone(zone).toInstant().toEpochMilli();
                    long minutes = slot.get("minutes").asLong();
                    JsonNode episodes = slot.get("episodes");
                    ObjectNode airing = mapper.createObjectNode();
                    airing.put("id", channel + "-" + date.toString().replace("-", "") + "-" + slot.get("at").asText().replace(":", ""));
                    airing.put("channel", channel);
                    airing.put("episode", episodes.get(Math.floorMod(day, episodes.size())).asText());
                    airing.put("start", start);
                    airing.put("end", start + minutes * 60_000);
                    airing.set("tags", slot.get("tags"));
                    airings.add(airing);
                }
            }
        }
        airings.sort(Comparator.comparingLong(a -> a.get("start").asLong()));
        Map<String, ObjectNode> epgs = new LinkedHashMap<>();
        airings.forEach(airing -> epgs.put(airing.get("id").asText(), airing));
        entities.put("epgs", epgs);
    }

    Reply answer(String path, Map<String, String> query) throws ParseException {
        String[] segments = path.split("/", -1);
        for (int i = 0; i < segments.length; i++) {
            segments[i] = StubServer.decode(segments[i]);
        }
        String first = segments[0];
        if (segments.length == 1 && (first.equals("channels") || first.equals("shows") || first.equals("episodes"))) {
            return list(media(first, query), first, query);
        }
        if (segments.length == 2 && (first.equals("shows") || first.equals("episodes"))) {
            ObjectNode entity = entities.get(first).get(segments[1]);
            if (entity == null) {
                return Reply.error(404, "not_found", "No " + first + " with id " + segments[1]);
            }
            return Reply.json(200, mapper.createObjectNode().set("data", render(first, entity, 1, query)));
        }
        if (segments.length == 1 && first.equals("search")) {
            List<ObjectNode> found = new ArrayList<>();
            for (String type : Arrays.asList("shows", "episodes")) {
                for (ObjectNode media : media(type, query)) {
                    found.add(render(type, media, 1, query));
                }
            }
            return page(found, query);
        }
        if (segments.length == 2 && first.equals("tags")) {
            String type = query.getOrDefault("entity_type", "images");
            List<ObjectNode> tagged = new ArrayList<>();
            for (ObjectNode entity : media(type, query)) {
                if (values(inherited(type, entity, "tags")).contains(segments[1])) {
                    tagged.add(entity);
                }
            }
            return list(tagged, type, query);
        }
        if (first.equals("epgs") && (segments.length == 2 || segments.length == 3 && segments[1].equals("dth"))) {
            return epgs(segments[segments.length - 1], segments.length == 3, query);
        }
        return Reply.error(404, "not_found", "No such resource: " + path);
    }

    /** The airings of the channels with this triplet (the DVB one, or any of the DTH ones) within start/end. */
    private Reply epgs(String triplet, boolean dth, Map<String, String> query) throws ParseException {
        long from = time(query.get("start"), Long.MIN_VALUE);
        long to = time(query.get("end"), Long.MAX_VALUE);
        List<ObjectNode> found = new ArrayList<>();
        for (ObjectNode airing : entities.get("epgs").values()) {
            ObjectNode channel = entities.get("channels").get(airing.get("channel").asText());
            boolean onTriplet = dth
                    ? Arrays.asList(channel.path("dth_dvb_triplet").asText("").split(",")).contains(triplet)
                    : triplet.equals(channel.path("dvb_triplet").asText(null));
            if (onTriplet && airing.get("start").asLong() < to && airing.get("end").asLong() > from) {
                ObjectNode epg = render("epgs", airing, 1, query);
                if (dth) {
                    // A satellite answer carries the triplet asked for and the satellite number only
                    epg.put("dvb_triplet", triplet);
                    epg.putNull("lcn");
                }
                found.add(epg);
            }
        }
        return page(found, query);
    }

    /** Renders the entities, then sorts and pages them. */
    private Reply list(List<ObjectNode> found, String type, Map<String, String> query) {
        List<ObjectNode> rendered = new ArrayList<>();
        for (ObjectNode entity : found) {
            rendered.add(render(type, entity, 1, query));
        }
        return page(rendered, query);
    }

    private Reply page(List<ObjectNode> found, Map<String, String> query) {
        String sort = query.get("sort");
        if (sort != null) {
            Comparator<JsonNode> order = (a, b) -> 0;
            for (String key : sort.split(",")) {
                String[] fieldAndWay = key.split(":");
                Comparator<JsonNode> byField = Comparator.comparing(node -> node.get(fieldAndWay[0]), ContentApi::compare);
                order = order.thenComparing(fieldAndWay.length > 1 && fieldAndWay[1].equals("desc") ? byField.reversed() : byField);
            }
            found.sort(order);
        }
        int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
        int limit = Integer.parseInt(query.getOrDefault("limit", "20"));
        ObjectNode result = mapper.createObjectNode();
        ArrayNode data = result.putArray("data");
        found.stream().skip(offset).limit(limit).forEach(data::add);
        result.putObject("meta").putObject("pagination")
                .put("offset", offset)
                .put("limit", limit)
                .put("more", offset + limit < found.size())
                .put("total", found.size());
        return Reply.json(200, result);
    }

    /** Null (missing) first, then false before true, numbers by value, text ignoring case. */
    private static int compare(JsonNode a, JsonNode b) {
        if (a == null || a.isNull() || b == null || b.isNull()) {
            return Boolean.compare(a != null && !a.isNull(), b != null && !b.isNull());
        }
        if (a.isBoolean() || a.isNumber()) {
            return Double.compare(a.asDouble(), b.asDouble());
        }
        return a.asText().compareToIgnoreCase(b.asText());
    }

    /** The entities matching the query's q (title), categories and available_from/available_to. */
    private List<ObjectNode> media(String type, Map<String, String> query) throws ParseException {
        Pattern title = pattern(query.get("q"), true);
        List<Pattern> categories = new ArrayList<>();
        if (query.containsKey("categories")) {
            for (String category : query.get("categories").split(",")) {
                categories.add(pattern(category, false));
            }
        }
        boolean window = query.containsKey("available_from") || query.containsKey("available_to");
        long from = time(query.get("available_from"), Long.MIN_VALUE);
        long to = time(query.get("available_to"), Long.MAX_VALUE);
        List<ObjectNode> found = new ArrayList<>();
        for (ObjectNode entity : entities.getOrDefault(type, Map.of()).values()) {
            if (title != null && !title.matcher(entity.path("title").asText()).matches()) {
                continue;
            }
            if (!categories.isEmpty() && values(inherited(type, entity, "categories")).stream()
                    .noneMatch(category -> categories.stream().anyMatch(p -> p.matcher(category).matches()))) {
                continue;
            }
            if (window && (!type.equals("shows") && !type.equals("episodes") || airings(type, entity).stream()
                    .noneMatch(a -> a.get("start").asLong() < to && a.get("end").asLong() > from))) {
                continue;
            }
            found.add(entity);
        }
        return found;
    }

    /**
     * A * wildcard stands for any text; a q without one matches anywhere in the title. Both ignore
     * case. Null for no pattern.
     */
    private static Pattern pattern(String value, boolean anywhere) {
        if (value == null) {
            return null;
        }
        String regex = Arrays.stream(value.split("\\*", -1)).map(Pattern::quote).collect(Collectors.joining(".*"));
        return Pattern.compile(anywhere && !value.contains("*") ? ".*" + regex + ".*" : regex,
                Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    }

    /**
     * The entity as the app reads it, with a "related" map when include_related is set and the
     * level is within related_level: expanded entities with expand_related=full, else their ids.
     */
    private ObjectNode render(String type, ObjectNode entity, int level, Map<String, String> query) {
        ObjectNode out = mapper.createObjectNode();
        out.put("id", entity.path("id").asText(null));
        out.put("entity_type", type);
        Map<String, List<ObjectNode>> relations = relations(type, entity);
        switch (type) {
            case "channels":
                out.remove("id");
                for (String field : Arrays.asList("channel_code", "name", "lcn", "dth_lcn", "dvb_triplet", "dth_dvb_triplet")) {
                    out.set(field, entity.get(field));
                }
                break;
            case "images":
                out.put("url", baseUrl + "/" + entity.get("url").asText());
                out.set("tags", entity.get("tags"));
                out.set("categories", entity.get("categories"));
                break;
            case "shows":
            case "episodes":
                String houseId = type.equals("shows") ? "show_id" : "episode_id";
                for (String field : Arrays.asList(houseId, "title", "synopsis", "episode_number")) {
                    out.set(field, entity.get(field));
                }
                if (type.equals("episodes")) {
                    out.set("media_id", entity.get("show"));
                }
                for (String field : Arrays.asList("categories", "tags", "broadcaster", "on_air")) {
                    out.set(field, inherited(type, entity, field));
                }
                out.put("draft", false);
                out.put("on_demand", false);
                List<ObjectNode> airings = airings(type, entity);
                out.put("available_from", airings.isEmpty() ? null : date(airings.get(0).get("start").asLong()));
                out.put("available_to", airings.isEmpty() ? null
                        : date(airings.stream().mapToLong(a -> a.get("end").asLong()).max().getAsLong()));
                break;
            case "seasons":
                for (String field : Arrays.asList("season_id", "title", "season_number")) {
                    out.set(field, entity.get(field));
                }
                out.put("draft", false);
                break;
            case "epgs":
                ObjectNode channel = entities.get("channels").get(entity.get("channel").asText());
                long start = entity.get("start").asLong();
                long end = entity.get("end").asLong();
                out.put("channel_id", channel.get("channel_code").asText());
                out.put("channel_name", channel.get("name").asText());
                out.put("duration", String.valueOf((end - start) / 1000));
                out.put("dvb_triplet", channel.hasNonNull("dvb_triplet") ? channel.get("dvb_triplet").asText()
                        : channel.get("dth_dvb_triplet").asText().split(",")[0]);
                out.put("start", date(start));
                out.put("end", date(end));
                out.put("episode_id", entity.get("episode").asText());
                out.set("lcn", channel.get("lcn"));
                out.set("dth_lcn", channel.get("dth_lcn"));
                out.set("tags", entity.get("tags"));
                break;
            default:
                break;
        }
        if (query.getOrDefault("include_related", "0").equals("1")
                && level <= Integer.parseInt(query.getOrDefault("related_level", "1"))) {
            String types = query.get("related_entity_types");
            boolean full = "full".equals(query.get("expand_related"));
            ObjectNode relatedMap = out.putObject("related");
            relations.forEach((relatedType, related) -> {
                if (types == null || Arrays.asList(types.split(",")).contains(relatedType)) {
                    ArrayNode list = relatedMap.putArray(relatedType);
                    for (ObjectNode entry : related) {
                        if (full) {
                            list.add(render(relatedType, entry, level + 1, query));
                        } else {
                            list.add(entry.get("id"));
                        }
                    }
                }
            });
        }
        return out;
    }

    /** The entities each entity type stands in relation to, by the related type's name. */
    private Map<String, List<ObjectNode>> relations(String type, ObjectNode entity) {
        Map<String, List<ObjectNode>> relations = new LinkedHashMap<>();
        String id = entity.path("id").asText();
        switch (type) {
            case "shows":
                relations.put("images", byIds("images", entity.get("images")));
                relations.put("seasons", where("seasons", "show", id));
                relations.put("episodes", where("episodes", "show", id));
                relations.put("epgs", upcoming(airings(type, entity)));
                break;
            case "episodes":
                relations.put("images", byIds("images", inherited(type, entity, "images")));
                relations.put("seasons", byIds("seasons", entity.get("season")));
                relations.put("shows", byIds("shows", entity.get("show")));
                relations.put("epgs", upcoming(airings(type, entity)));
                break;
            case "seasons":
                relations.put("episodes", where("episodes", "season", id));
                relations.put("shows", byIds("shows", entity.get("show")));
                break;
            case "epgs":
                ObjectNode episode = entities.get("episodes").get(entity.get("episode").asText());
                relations.put("episodes", List.of(episode));
                relations.put("shows", byIds("shows", episode.get("show")));
                relations.put("seasons", byIds("seasons", episode.get("season")));
                break;
            default:
                break;
        }
        return relations;
    }

    /** A media's airings by start: an episode's own, or those of all of a show's episodes. */
    private List<ObjectNode> airings(String type, ObjectNode media) {
        String id = media.get("id").asText();
        return entities.get("epgs").values().stream()
                .filter(airing -> type.equals("episodes") ? airing.get("episode").asText().equals(id)
                        : id.equals(entities.get("episodes").get(airing.get("episode").asText()).path("show").asText()))
                .collect(Collectors.toList());
    }

    /** The airings not yet ended: a media's related airings begin with its next one. */
    private static List<ObjectNode> upcoming(List<ObjectNode> airings) {
        long now = System.currentTimeMillis();
        return airings.stream().filter(airing -> airing.get("end").asLong() > now).collect(Collectors.toList());
    }

    /** An episode's field, or its show's when the episode has none. */
    private JsonNode inherited(String type, ObjectNode entity, String field) {
        if (entity.hasNonNull(field) || !"episodes".equals(type) || !entity.hasNonNull("show")) {
            return entity.get(field);
        }
        return entities.get("shows").get(entity.get("show").asText()).get(field);
    }

    private List<ObjectNode> where(String type, String field, String value) {
        return entities.get(type).values().stream()
                .filter(entity -> value.equals(entity.path(field).asText(null)))
                .collect(Collectors.toList());
    }

    /** The entities named by an id or a list of ids (none for null). */
    private List<ObjectNode> byIds(String type, JsonNode ids) {
        List<ObjectNode> found = new ArrayList<>();
        for (String id : values(ids)) {
            found.add(entities.get(type).get(id));
        }
        return found;
    }

    private static List<String> values(JsonNode node) {
        List<String> values = new ArrayList<>();
        if (node != null && node.isArray()) {
            node.forEach(value -> values.add(value.asText()));
        } else if (node != null && !node.isNull()) {
            values.add(node.asText());
        }
        return values;
    }

    private static String date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH).format(new Date(millis));
    }

    /** A query time: with an offset as written, without one (as the app sends them) in UTC. */
    private static long time(String value, long otherwise) throws ParseException {
        if (value == null) {
            return otherwise;
        }
        if (value.length() == "yyyy-MM-ddTHH:mm:ss".length()) {
            SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            return utc.parse(value).getTime();
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH).parse(value).getTime();
        } catch (ParseException e) {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.ENGLISH).parse(value).getTime();
        }
    }
}
