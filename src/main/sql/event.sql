-- The event database that the app ships (assets/databases/<event id>.db): the schema that the
-- code's SQL reads from and writes to, then the rows of one made-up event. Times are UTC text
-- 'yyyy-MM-dd HH:mm:ss'. The build loads this file into a plain SQLite file.
-- Not here, as the code creates them itself: the Allowed table (AccessRestrictionUpdater) and the
-- tables of user_data_crypt.db, app.db and persistentstorage.db.

-- DatabaseHelper.isDatabaseEmpty() counts user_version 0 as an empty database.
PRAGMA user_version = 1;

-- Settings (app.res.Settings through KeyValueTable).
CREATE TABLE settings_kv (key TEXT PRIMARY KEY, value TEXT, default_value TEXT);

-- Sessions.
CREATE TABLE event (serial INTEGER PRIMARY KEY, original_serial TEXT, name TEXT, name_index TEXT,
    subtitle TEXT, time_start TEXT, time_stop TEXT, time_display TEXT, venue INTEGER,
    event_type INTEGER, top_filter_ref INTEGER, show_whatson INTEGER, picture_url TEXT,
    picture_big_url TEXT, left_image_url TEXT, top_right_image_url TEXT, display_style INTEGER,
    details_display_type TEXT, access_restriction TEXT, access_effect TEXT,
    registration_requirement INTEGER, favoritable INTEGER, is_tba INTEGER, group_event TEXT,
    related_events TEXT, sort_order INTEGER, search TEXT, price TEXT, rank INTEGER,
    discover_size INTEGER, discover_sort_order INTEGER);
CREATE TABLE event_category (serial INTEGER PRIMARY KEY, name TEXT, parent_ref INTEGER,
    sort_order INTEGER, top_filter_ref INTEGER, picture_url TEXT, left_image_url TEXT,
    text_color TEXT, background_color TEXT, show_in_list INTEGER, show_in_filters INTEGER,
    show_on_detail INTEGER);
CREATE TABLE event_category_closure (parent_ref INTEGER, child_ref INTEGER, depth INTEGER);
CREATE TABLE event_event_category_links (event INTEGER, event_category INTEGER, group_name TEXT);
CREATE TABLE event_event_links (event_parent INTEGER, event_child INTEGER);
CREATE TABLE event_top_filter_links (event INTEGER, top_filter INTEGER);
CREATE TABLE event_category_top_filter_links (event_category INTEGER, top_filter INTEGER);
CREATE TABLE type (id INTEGER PRIMARY KEY, name TEXT);
CREATE TABLE type_definition (type_id INTEGER, table_name TEXT);
CREATE TABLE type_event_links (type_id INTEGER, event_id INTEGER);
CREATE TABLE SessionStatus (uid TEXT PRIMARY KEY, status TEXT);

-- Speakers and other index entries (event types).
CREATE TABLE event_type (serial INTEGER PRIMARY KEY, original_serial TEXT, name TEXT,
    name_index TEXT, name_last TEXT, subtitle TEXT, sort_order INTEGER, picture_url TEXT,
    picture_big_url TEXT, top_right_image_url TEXT, display_style INTEGER,
    details_display_type TEXT, top_filter_ref INTEGER, favoritable INTEGER, venue_ref INTEGER,
    badge_text TEXT, search TEXT, discover_size INTEGER, discover_sort_order INTEGER);
CREATE TABLE event_type_category (serial INTEGER PRIMARY KEY, name TEXT, parent_ref INTEGER,
    sort_order INTEGER, top_filter_ref INTEGER, picture_url TEXT, text_color TEXT,
    background_color TEXT, show_in_filters INTEGER);
CREATE TABLE event_type_category_closure (parent_ref INTEGER, child_ref INTEGER, depth INTEGER);
CREATE TABLE event_type_event_type_category_links (event_type INTEGER,
    event_type_category INTEGER, group_name TEXT);
CREATE TABLE event_type_event_type_links (event_type_parent INTEGER, event_type_child INTEGER);
CREATE TABLE event_event_type_links (event INTEGER, event_type INTEGER, entity_ref INTEGER);
CREATE TABLE entity (serial INTEGER PRIMARY KEY, name TEXT, sort_order INTEGER);

-- Venues and maps.
CREATE TABLE venue (serial INTEGER PRIMARY KEY, original_serial TEXT, name TEXT, subtitle TEXT,
    address_street TEXT, address_city TEXT, address_province TEXT, address_zip TEXT,
    address_country TEXT, gps_lat REAL, gps_long REAL, min_zoom REAL, max_zoom REAL,
    picture_url TEXT, picture_big_url TEXT, pin_picture_url TEXT, parent_ref INTEGER,
    venue_main_ref INTEGER, venue_category_ref INTEGER, is_floorplan INTEGER,
    show_whatson INTEGER, access_restriction TEXT, access_effect TEXT, search TEXT);
CREATE TABLE venue_category (serial INTEGER PRIMARY KEY, name TEXT, parent_ref INTEGER,
    sort_order INTEGER, top_filter_ref INTEGER, picture_url TEXT, pin_picture_url TEXT,
    left_image_url TEXT, text_color TEXT, background_color TEXT, show_in_filters INTEGER);
CREATE TABLE venue_venue_category_links (venue INTEGER, venue_category INTEGER);
CREATE TABLE venue_related_venue_links (venue INTEGER, related_venue INTEGER);
CREATE TABLE map_region (serial INTEGER PRIMARY KEY, name TEXT, subtitle TEXT, tiles_url TEXT,
    gps_lat REAL, gps_long REAL, zoom_level REAL, min_zoom REAL, max_zoom REAL,
    show_main_map INTEGER, sort_order INTEGER, ocean_map TEXT, is_deep_map INTEGER,
    deep_map_centre_id TEXT);
CREATE TABLE venue_map_region_links (venue INTEGER, map_region INTEGER);

-- Attendees and tags.
CREATE TABLE attendee (serial INTEGER PRIMARY KEY, original_serial TEXT, first_name TEXT,
    last_name TEXT, subtitle TEXT, picture_url TEXT, active INTEGER, sort_order TEXT,
    details_display_type TEXT, attendee_top_filter_ref TEXT, search TEXT);
CREATE TABLE attendee_category (serial INTEGER PRIMARY KEY, title TEXT, picture_url TEXT,
    active INTEGER, sort_order INTEGER);
CREATE TABLE attendee_category_links (attendee INTEGER, category INTEGER);
CREATE TABLE attendee_top_filter (uid TEXT);
CREATE TABLE permission (serial INTEGER PRIMARY KEY, permission TEXT);
CREATE TABLE attendee_permission_links (attendee INTEGER, permission INTEGER);
CREATE TABLE tag (serial INTEGER PRIMARY KEY, tag TEXT);
CREATE TABLE attendee_tag_links (attendee INTEGER, tag INTEGER);

-- Top filters, sponsors, ads, discover.
CREATE TABLE top_filter (serial INTEGER PRIMARY KEY, name TEXT, picture_url TEXT,
    picture_thumb_url TEXT, color TEXT, sort_order INTEGER);
CREATE TABLE sponsor (serial INTEGER PRIMARY KEY, title TEXT, logo_url TEXT, visit_url TEXT);
CREATE TABLE sponsor_event_links (sponsor INTEGER, event INTEGER);
CREATE TABLE sponsor_event_type_links (sponsor INTEGER, event_type INTEGER);
CREATE TABLE advertising_banners (serial INTEGER PRIMARY KEY, text TEXT, sponsor TEXT,
    link_url TEXT, time_start TEXT, time_stop TEXT, gps_lat REAL, gps_long REAL,
    picture_url TEXT, picture_url_landscape_dual TEXT, picture_url_landscape_full TEXT,
    picture_ipad_url TEXT, picture BLOB, picture_landscape_dual BLOB,
    picture_landscape_full BLOB, picture_ipad BLOB, ad_type TEXT, sort_order INTEGER,
    discover_size INTEGER, discover_sort_order INTEGER);
CREATE TABLE advertising_links (serial_ref INTEGER, page TEXT);
CREATE TABLE discover_links (type TEXT, serial_ref INTEGER, size INTEGER, background_url TEXT,
    group_id INTEGER, sort_order INTEGER);

-- Extra data and detail screens.
CREATE TABLE data_extensions (serial INTEGER PRIMARY KEY, table_name TEXT, serial_ref INTEGER,
    key TEXT, value TEXT, title TEXT, subtitle TEXT, link TEXT, picture_url TEXT,
    sort_order INTEGER);
CREATE TABLE details_display (serial INTEGER PRIMARY KEY, type TEXT, style TEXT,
    sort_order INTEGER, header_title TEXT, data_extension_key TEXT, options TEXT,
    access_restriction TEXT, editable INTEGER, hidden INTEGER, tabs_ref_uid INTEGER);
CREATE TABLE details_display_tabs (serial INTEGER PRIMARY KEY, name TEXT, sort_order INTEGER);
CREATE TABLE action_sections (serial INTEGER PRIMARY KEY, name TEXT, sort_order INTEGER);
CREATE TABLE action_links (serial INTEGER PRIMARY KEY, title TEXT, picture_url_android TEXT,
    action_type TEXT, action_value TEXT, picture_size TEXT, access_restriction TEXT,
    access_effect TEXT, parent_ref INTEGER, navigation_page_ref INTEGER,
    action_sections_ref INTEGER, platform TEXT, tablet TEXT, landscape TEXT, sort_order INTEGER);

-- Screens, drawer menu, intro, theme, pages, shortcuts.
CREATE TABLE screen (path TEXT, title TEXT, unique_params TEXT, uri_params TEXT, tabs TEXT);
-- The drawer (DualPanelActivity): sections, and the links in each (DrawerSectionData,
-- DrawerItemData); no given SQL names these two tables yet.
CREATE TABLE menu_section (serial INTEGER PRIMARY KEY, title TEXT, pinned INTEGER,
    sort_order INTEGER);
CREATE TABLE menu_item (serial INTEGER PRIMARY KEY, section_ref INTEGER, title TEXT, icon TEXT,
    url TEXT, options TEXT, sort_order INTEGER);
CREATE TABLE intro (serial INTEGER PRIMARY KEY, type TEXT, page TEXT, title TEXT, desc TEXT,
    action_text TEXT, action_url TEXT, action_skip TEXT, picture_url TEXT, bg_url TEXT,
    mandatory INTEGER, sort_order INTEGER, platform TEXT, time_start TEXT, time_stop TEXT);
CREATE TABLE theme (name TEXT, type TEXT, value TEXT, resolution TEXT, os TEXT,
    requirement TEXT);
CREATE TABLE page (serial INTEGER PRIMARY KEY, name TEXT, content TEXT);
CREATE TABLE page_image (serial INTEGER PRIMARY KEY, page_serial INTEGER, image BLOB);
CREATE TABLE application_shortcut (serial INTEGER PRIMARY KEY, title TEXT, subtitle TEXT,
    picture_url TEXT, link_url TEXT, sort_order INTEGER);

-- Feedback questions.
CREATE TABLE feedback_question (serial INTEGER PRIMARY KEY, type TEXT, title TEXT, hint TEXT,
    options TEXT, required TEXT, parent INTEGER);
CREATE TABLE feedback_set (set_id INTEGER, feedback_question_ref INTEGER, sort_order INTEGER);

-- Beacons.
CREATE TABLE beacon_device_beacon_action_links (beacon_action TEXT, beacon_device TEXT);


-- The event.
INSERT INTO settings_kv (key, value) VALUES
    ('INFO_event_name', 'Lakeside Developer Days 2030'),
    ('INFO_event_latitude', '46.2044'),
    ('INFO_event_longitude', '6.1432');

-- The drawer.
INSERT INTO menu_section (serial, title, pinned, sort_order) VALUES
    (1, 'Conference', 0, 1),
    (2, 'More', 1, 2);
INSERT INTO menu_item (serial, section_ref, title, icon, url, options, sort_order) VALUES
    (1, 1, 'Sessions', 'art_default_icon', '/events', '{}', 1),
    (2, 1, 'Speakers', 'art_default_icon', '/indexes?category=1', '{}', 2),
    (3, 1, 'Tracks', 'art_default_icon', '/event_category', '{}', 3),
    (4, 1, 'Venues', 'art_default_icon', '/venue_category', '{}', 4),
    (5, 1, 'Attendees', 'art_default_icon', '/attendees', '{}', 5),
    (6, 1, 'My Favorites', 'art_favorite_icon', '/favorites', '{}', 6),
    (7, 1, 'Search', 'art_default_icon', '/search', '{}', 7),
    (8, 2, 'Settings', 'art_default_icon', '/settings', '{}', 8);
INSERT INTO screen (path, title) VALUES
    ('/events', 'Sessions'),
    ('/indexes', 'Speakers'),
    ('/event_category', 'Tracks'),
    ('/venue_category', 'Venues'),
    ('/attendees', 'Attendees'),
    ('/favorites', 'My Favorites'),
    ('/search', 'Search'),
    ('/settings', 'Settings');

-- Venues.
INSERT INTO venue_category (serial, name, parent_ref, sort_order, show_in_filters) VALUES
    (1, 'Halls', 0, 1, 1),
    (2, 'Meeting Rooms', 0, 2, 1);
INSERT INTO venue (serial, original_serial, name, subtitle, address_street, address_city,
        address_country, gps_lat, gps_long, parent_ref, venue_main_ref, venue_category_ref,
        show_whatson, search) VALUES
    (1, 'v-1', 'Main Hall', 'Ground floor', '1 Lakeside Quay', 'Port Alder', 'Freeland',
        46.2046, 6.1430, 0, 0, 1, 1, 'main hall keynote'),
    (2, 'v-2', 'Room A', 'First floor', '1 Lakeside Quay', 'Port Alder', 'Freeland',
        46.2045, 6.1434, 0, 0, 2, 1, 'room a'),
    (3, 'v-3', 'Room B', 'First floor', '1 Lakeside Quay', 'Port Alder', 'Freeland',
        46.2043, 6.1435, 0, 0, 2, 1, 'room b'),
    (4, 'v-4', 'Expo Floor', 'Ground floor', '1 Lakeside Quay', 'Port Alder', 'Freeland',
        46.2042, 6.1429, 0, 0, 1, 1, 'expo floor');
INSERT INTO venue_venue_category_links (venue, venue_category) VALUES
    (1, 1), (2, 2), (3, 2), (4, 1);
INSERT INTO map_region (serial, name, subtitle, gps_lat, gps_long, zoom_level, show_main_map,
        sort_order) VALUES
    (1, 'Lakeside Convention Centre', 'Port Alder', 46.2044, 6.1432, 17, 1, 1);
INSERT INTO venue_map_region_links (venue, map_region) VALUES
    (1, 1), (2, 1), (3, 1), (4, 1);

-- Tracks (event categories) and sessions.
INSERT INTO event_category (serial, name, parent_ref, sort_order, background_color, text_color,
        show_in_list, show_in_filters, show_on_detail) VALUES
    (1, 'Keynotes', 0, 1, '#1E5AA8', '#FFFFFF', 1, 1, 1),
    (2, 'Talks', 0, 2, '#2E8B57', '#FFFFFF', 1, 1, 1),
    (3, 'Workshops', 0, 3, '#C0562B', '#FFFFFF', 1, 1, 1);
INSERT INTO event_category_closure (parent_ref, child_ref, depth) VALUES
    (1, 1, 0), (2, 2, 0), (3, 3, 0);
INSERT INTO event (serial, original_serial, name, name_index, subtitle, time_start, time_stop,
        venue, show_whatson, details_display_type, registration_requirement, favoritable,
        is_tba, sort_order, search) VALUES
    (1, 'e-1', 'Opening Keynote', 'O', 'Where the platform goes next',
        '2030-09-17 08:00:00', '2030-09-17 09:00:00', 1, 1, 'e', 0, 1, 0, 1, 'keynote opening'),
    (2, 'e-2', 'Building Offline-First Apps', 'B', 'Sync without tears',
        '2030-09-17 09:30:00', '2030-09-17 10:15:00', 2, 1, 'e', 0, 1, 0, 2, 'offline sync mobile'),
    (3, 'e-3', 'Designing Calm Interfaces', 'D', 'Less noise, more signal',
        '2030-09-17 09:30:00', '2030-09-17 10:15:00', 3, 1, 'e', 0, 1, 0, 3, 'design ui'),
    (4, 'e-4', 'Hands-on: Data Pipelines', 'H', 'Bring a laptop',
        '2030-09-17 13:00:00', '2030-09-17 15:00:00', 2, 1, 'e', 0, 1, 0, 4, 'data workshop'),
    (5, 'e-5', 'Testing on Real Devices', 'T', 'Lessons from a device lab',
        '2030-09-18 09:00:00', '2030-09-18 09:45:00', 3, 1, 'e', 0, 1, 0, 5, 'testing mobile'),
    (6, 'e-6', 'Closing Keynote', 'C', 'What we learned this week',
        '2030-09-18 16:00:00', '2030-09-18 17:00:00', 1, 1, 'e', 0, 1, 0, 6, 'keynote closing');
INSERT INTO event_event_category_links (event, event_category) VALUES
    (1, 1), (2, 2), (3, 2), (4, 3), (5, 2), (6, 1);

-- Speakers (event types of the speaker category).
INSERT INTO event_type_category (serial, name, parent_ref, sort_order, show_in_filters) VALUES
    (1, 'Speakers', 0, 1, 1);
INSERT INTO event_type_category_closure (parent_ref, child_ref, depth) VALUES (1, 1, 0);
INSERT INTO event_type (serial, original_serial, name, name_index, name_last, subtitle,
        sort_order, details_display_type, favoritable, search) VALUES
    (1, 'et-1', 'Ada Moreno', 'M', 'Moreno', 'Chief Architect, Example Labs', 1, 'et_speak', 1,
        'ada moreno'),
    (2, 'et-2', 'Ben Okafor', 'O', 'Okafor', 'Mobile Lead, Sample Works', 2, 'et_speak', 1,
        'ben okafor'),
    (3, 'et-3', 'Chloe Lindqvist', 'L', 'Lindqvist', 'Design Director, Demo Studio', 3,
        'et_speak', 1, 'chloe lindqvist'),
    (4, 'et-4', 'Dev Raman', 'R', 'Raman', 'Data Engineer, Placeholder Inc', 4, 'et_speak', 1,
        'dev raman');
INSERT INTO event_type_event_type_category_links (event_type, event_type_category) VALUES
    (1, 1), (2, 1), (3, 1), (4, 1);
INSERT INTO entity (serial, name, sort_order) VALUES (1, 'Speaker', 1);
INSERT INTO event_event_type_links (event, event_type, entity_ref) VALUES
    (1, 1, 1), (2, 2, 1), (3, 3, 1), (4, 4, 1), (5, 2, 1), (6, 1, 1);

-- Attendees and tags.
INSERT INTO attendee_category (serial, title, active, sort_order) VALUES
    (1, 'Developers', 1, 1),
    (2, 'Designers', 1, 2);
INSERT INTO attendee (serial, original_serial, first_name, last_name, subtitle, active,
        sort_order, details_display_type, search) VALUES
    (1, 'a-1', 'Elena', 'Fischer', 'Backend Developer', 1, 'Fischer Elena', 'a',
        'elena fischer'),
    (2, 'a-2', 'Farid', 'Haddad', 'Android Developer', 1, 'Haddad Farid', 'a', 'farid haddad'),
    (3, 'a-3', 'Grace', 'Ito', 'Product Designer', 1, 'Ito Grace', 'a', 'grace ito'),
    (4, 'a-4', 'Hugo', 'Jansen', 'QA Engineer', 1, 'Jansen Hugo', 'a', 'hugo jansen'),
    (5, 'a-5', 'Iris', 'Kowalski', 'UX Researcher', 1, 'Kowalski Iris', 'a', 'iris kowalski');
INSERT INTO attendee_category_links (attendee, category) VALUES
    (1, 1), (2, 1), (3, 2), (4, 1), (5, 2);
INSERT INTO tag (serial, tag) VALUES
    (1, 'mobile'), (2, 'data'), (3, 'design');
INSERT INTO attendee_tag_links (attendee, tag) VALUES
    (1, 2), (2, 1), (3, 3), (4, 1), (5, 3);
-- sched-detail: the sections of the details screens (DetailsDisplay.queryStyles, read by
-- DetailsControllerImpl through the styles CoreModule.cursorHandlers binds), and the data
-- extension rows their text sections show (DataObject.getDataExtensionCursor).
INSERT INTO details_display (serial, type, style, sort_order, header_title, data_extension_key,
        options, editable, hidden) VALUES
    (1, 'e', 'header', 1, NULL, NULL, NULL, 0, 0),
    (2, 'e', 'add_favorite', 2, NULL, NULL, NULL, 0, 0),
    (3, 'e', 'add_reminder', 3, NULL, NULL, NULL, 0, 0),
    (4, 'e', 'description_show_more', 4, 'About this session', 'description', NULL, 0, 0),
    (5, 'e', 'participants', 5, 'Speakers', NULL, NULL, 0, 0),
    (6, 'e', 'venue_map', 6, 'Location', NULL, NULL, 0, 0),
    (7, 'e', 'related', 7, 'Related sessions', NULL, NULL, 0, 0),
    (8, 'e', 'session_live_stream', 8, 'Live chat', NULL, NULL, 0, 0),
    (9, 'e', 'session_live_polls', 9, 'Live polls', NULL, NULL, 0, 0),
    (10, 'e', 'notes', 10, 'My notes', NULL, NULL, 0, 0),
    (11, 'et_speak', 'header', 1, NULL, NULL, NULL, 0, 0),
    (12, 'et_speak', 'add_favorite', 2, NULL, NULL, NULL, 0, 0),
    (13, 'et_speak', 'description_show_more', 3, 'Biography', 'bio', NULL, 0, 0),
    (14, 'et_speak', 'notes', 4, 'My notes', NULL, NULL, 0, 0),
    (21, 'v', 'header', 1, NULL, NULL, NULL, 0, 0),
    (22, 'v', 'add_favorite', 2, NULL, NULL, NULL, 0, 0),
    (23, 'v', 'venue_map', 3, 'Map', NULL, NULL, 0, 0),
    (24, 'v', 'subvenues', 4, 'Rooms', NULL, NULL, 0, 0),
    (25, 'v', 'notes', 5, 'My notes', NULL, NULL, 0, 0),
    (31, 'a', 'header', 1, NULL, NULL, NULL, 0, 0),
    (32, 'a', 'single_line', 2, 'Company', 'company', NULL, 1, 0),
    (33, 'a', 'tags', 3, 'Interests', NULL, NULL, 0, 0),
    (34, 'a', 'notes', 4, 'My notes', NULL, NULL, 0, 0),
    (41, 'm', 'header', 1, NULL, NULL, NULL, 0, 0),
    (42, 'm', 'schedule', 2, 'When', NULL, NULL, 0, 0),
    (43, 'm', 'participants', 3, 'Attendees', NULL, NULL, 0, 0);
-- My Favorites' tabs by the items' details display types: a speaker's details offer its favorite (FavoriteSection
-- asks tabs.ImageCache for its type) and the Speaker tab lists it (IndexFavoritesDao filters by the same types).
INSERT INTO settings_kv (key, value) VALUES
    ('CONFIG_fav_tabs', '[{"tab_name": "Schedule", "type": "e", "sql_table": "event", "style": "fav"}, {"tab_name": "Speaker", "type": "et_speak", "sql_table": "event_type", "style": "fav"}, {"tab_name": "Venue", "type": "v", "sql_table": "venue", "style": "fav"}]');
INSERT INTO data_extensions (serial, table_name, serial_ref, key, value, title, sort_order) VALUES
    (1, 'e', 1, 'description', 'The week opens with a look at where the platform is heading.', 'About this session', 1),
    (2, 'e', 2, 'description', 'How to keep a mobile app useful when the network is not.', 'About this session', 1),
    (3, 'e', 3, 'description', 'Patterns for interfaces that stay out of the way.', 'About this session', 1),
    (4, 'e', 4, 'description', 'Build a small data pipeline from ingest to report.', 'About this session', 1),
    (5, 'e', 5, 'description', 'What a shelf of test phones taught one team.', 'About this session', 1),
    (6, 'e', 6, 'description', 'The week in review, and what comes next.', 'About this session', 1),
    (7, 'et', 1, 'bio', 'Ada designs the services behind the event platform.', 'Biography', 1),
    (8, 'et', 2, 'bio', 'Ben leads a team of mobile developers.', 'Biography', 1),
    (9, 'et', 3, 'bio', 'Chloe runs a small design studio.', 'Biography', 1),
    (10, 'et', 4, 'bio', 'Dev builds data pipelines for a living.', 'Biography', 1),
    (11, 'a', 1, 'company', 'Example Labs', 'Company', 1);
-- related sessions of a session (DataObject.getRelatedCursor reads event.related_events)
UPDATE event SET related_events = '3,5' WHERE serial = 2;
UPDATE event SET related_events = '2' WHERE serial = 3;
-- rooms of the main hall (Venue.buildSubvenuesLoader reads venue.parent_ref)
UPDATE venue SET parent_ref = 1 WHERE serial = 4;
-- empty-rows: the rows of the screens and parts that read these tables. The action tiles (/action_links:
-- ActionLinksFragment, model.ActionLink) by section; a tile opens its link (a website link to a path opens it in the app).
INSERT INTO action_sections (serial, name, sort_order) VALUES
    (1, 'At the venue', 1),
    (2, 'More', 2);
INSERT INTO action_links (serial, title, action_type, action_value, parent_ref, action_sections_ref, sort_order) VALUES
    (1, 'Venue guide', 'website', '/html?page=1', 0, 1, 1),
    (2, 'Venues', 'website', '/venue_category', 0, 1, 2),
    (3, 'Code of conduct', 'website', '/html?page=2', 0, 2, 3),
    (4, 'Settings', 'app_preferences', NULL, 0, 2, 4);
-- the discover tiles (/discover: DiscoverFragment, DataObject.queryDiscoverLinks): size 1 a half row, 2 a full one.
INSERT INTO discover_links (type, serial_ref, size, sort_order) VALUES
    ('e', 1, 2, 1),
    ('et', 1, 1, 2),
    ('e', 2, 1, 3);
-- the list pages' banners (PageAdBanner for the sessions list's page "events", AdBannerController for the tracks'
-- "event_category"), each a picture of one colour (a 32x5 PNG); a tap opens the banner's link. They turn every second.
INSERT INTO advertising_banners (serial, text, sponsor, link_url, picture, ad_type, sort_order) VALUES
    (1, 'Visit the north booth', 'Example Labs', 'https://lakeside.example/booths/north',
        X'89504E470D0A1A0A0000000D4948445200000020000000050802000000AB797926000000144944415478DA63908B5A4153C4306AC1805B0000379BB40164F4DE050000000049454E44AE426082',
        'banner', 1),
    (2, 'Visit the south booth', 'Sample Works', 'https://lakeside.example/booths/south',
        X'89504E470D0A1A0A0000000D4948445200000020000000050802000000AB797926000000144944415478DA63D0EB0EA7296218B560C02D0000FAA5AA015D365D9B0000000049454E44AE426082',
        'banner', 2);
INSERT INTO advertising_links (serial_ref, page) VALUES
    (1, 'events'), (2, 'events'), (1, 'event_category'), (2, 'event_category');
INSERT INTO settings_kv (key, value) VALUES ('CONFIG_whatson_banner_duration_sec', '1');
-- the top filter: its tabs on the tracks (CONFIG_enable_event_category_top_filter), and the sessions
-- (/events?top_filter=1) and attendees (/attendee_list?top_filter=1) that a filter narrows.
INSERT INTO top_filter (serial, name, color, sort_order) VALUES
    (1, 'Mobile', '#1E5AA8', 1),
    (2, 'Data', '#2E8B57', 2);
INSERT INTO event_top_filter_links (event, top_filter) VALUES (2, 1), (5, 1), (4, 2);
INSERT INTO event_category_top_filter_links (event_category, top_filter) VALUES (2, 1), (3, 2);
INSERT INTO attendee_top_filter (uid) VALUES ('1'), ('2');
UPDATE attendee SET attendee_top_filter_ref = '1' WHERE serial IN (2, 4);
UPDATE attendee SET attendee_top_filter_ref = '2' WHERE serial = 1;
INSERT INTO settings_kv (key, value) VALUES ('CONFIG_enable_event_category_top_filter', 'true');
-- content pages (/html?page=N: WebViewFragment, HtmlPage); {:page_img_N:} is page_image N's path.
INSERT INTO page (serial, name, content) VALUES
    (1, 'Venue guide', '<h1>Venue guide</h1><p>The Main Hall and the Expo Floor are on the ground floor.</p><img src="{:page_img_1:}">'),
    (2, 'Code of conduct', '<h1>Code of conduct</h1><p>Be kind, be curious, be on time.</p>');
INSERT INTO page_image (serial, page_serial, image) VALUES
    (1, 1, 'file:///android_res/drawable/art_default_image.png');
-- a speaker's details in two tabs (DetailsTabControllerImpl).
INSERT INTO details_display_tabs (serial, name, sort_order) VALUES
    (1, 'Profile', 1),
    (2, 'My notes', 2);
UPDATE details_display SET tabs_ref_uid = 1 WHERE type = 'et_speak' AND style <> 'notes';
UPDATE details_display SET tabs_ref_uid = 2 WHERE type = 'et_speak' AND style = 'notes';
-- the launcher shortcuts (DatabaseSetup publishes them through ShortcutPublisher).
INSERT INTO application_shortcut (serial, title, link_url, sort_order) VALUES
    (1, 'Sessions', 'dreamforce:///events', 1),
    (2, 'My Favorites', 'dreamforce:///favorites', 2);

-- The Today screen (app.today.TodayFeature, "/today"): its drawer row and its screen title (sched-fav).
INSERT INTO menu_item (serial, section_ref, title, icon, url, options, sort_order)
    SELECT MAX(serial) + 1, 1, 'Today', 'art_default_icon', '/today', '{}', 0 FROM menu_item;
INSERT INTO screen (path, title) VALUES ('/today', 'Today');
-- engage-media: the native surveys (app.survey.store.SqlSurveyRepository reads survey, survey_item,
-- survey_link; the survey screen "/surveys" shows the event's surveys, a session's details row
-- "surveys" (surveys.ui.SurveySectionView) opens that session's). Options are in raw_json.
CREATE TABLE survey (id TEXT PRIMARY KEY, title TEXT, active INTEGER, external_id TEXT, version TEXT,
    type TEXT, link_type TEXT, link_parent TEXT, visible INTEGER);
CREATE TABLE survey_item (id TEXT PRIMARY KEY, title TEXT, type TEXT, subtitle TEXT, active INTEGER,
    item_order INTEGER, item_key TEXT, survey_id TEXT, raw_json TEXT, external_data TEXT);
CREATE TABLE survey_link (id TEXT PRIMARY KEY, survey_id TEXT, active INTEGER, target_id TEXT,
    target_type TEXT);
INSERT INTO survey (id, title, active, external_id, version, type, link_type, link_parent, visible) VALUES
    ('s1', 'Event feedback', 1, 'ext-s1', '1', 'event', 'all', NULL, 1),
    ('s2', 'Session feedback', 1, 'ext-s2', '1', 'session', 'entity', NULL, 1);
INSERT INTO survey_item (id, title, type, subtitle, active, item_order, item_key, survey_id, raw_json, external_data) VALUES
    ('q1', 'How would you rate the event?', 'rating', NULL, 1, 0, 'event_rating', 's1', NULL, NULL),
    ('q2', 'Would you come again?', 'choice', NULL, 1, 1, 'come_again', 's1',
        '{"options": [{"id": "o1", "value": "yes", "title": "Yes"}, {"id": "o2", "value": "no", "title": "No"}, {"id": "o3", "value": "maybe", "title": "Maybe"}]}', NULL),
    ('q3', 'What should we improve?', 'text', 'Optional', 1, 2, 'improve', 's1', NULL, NULL),
    ('q4', 'How useful was this session?', 'rating', NULL, 1, 0, 'session_rating', 's2', NULL, NULL),
    ('q5', 'What did you like?', 'multichoice', NULL, 1, 1, 'liked', 's2',
        '{"options": [{"id": "o4", "value": "content", "title": "The content"}, {"id": "o5", "value": "speaker", "title": "The speaker"}, {"id": "o6", "value": "slides", "title": "The slides"}]}', NULL);
INSERT INTO survey_link (id, survey_id, active, target_id, target_type) VALUES
    ('l1', 's2', 1, '1', 'session');
INSERT INTO menu_item (serial, section_ref, title, icon, url, options, sort_order)
    SELECT MAX(serial) + 1, 1, 'Surveys', 'art_default_icon', '/surveys', '{}', 9 FROM menu_item;
INSERT INTO screen (path, title) VALUES ('/surveys', 'Surveys');
INSERT INTO details_display (serial, type, style, sort_order, header_title, data_extension_key,
        options, editable, hidden)
    SELECT MAX(serial) + 1, 'e', 'surveys', 11, 'Surveys', NULL, NULL, 0, 0 FROM details_display;
-- engage-people: My Profile (app.fragments.MyProfileFragment at /my_profile; its tiles are profile.ProfileTiles) in the drawer;
-- a "Contact me" section on the attendee details (contact.request.ContactMeItem, style contact_me; it opens the
-- /contact_request form) and a "Recommended" section on the session details (app.recommended.ui.RecommendedSectionView,
-- style recommended, source eventbase); the recommendations sync (RecommendationsConfigImpl.recommendationSyncs) and the
-- event API path of the eventbase recommendations (provider.RecommendationsApi, ApiEndpoint.recommendations).
INSERT INTO menu_item (serial, section_ref, title, icon, url, options, sort_order)
    SELECT MAX(serial) + 1, 2, 'My Profile', 'art_default_icon', '/my_profile', '{}', 7 FROM menu_item;
INSERT INTO screen (path, title) VALUES ('/my_profile', 'My Profile');
INSERT INTO details_display (serial, type, style, sort_order, header_title, data_extension_key,
        options, editable, hidden)
    SELECT MAX(serial) + 1, 'a', 'contact_me', 5, 'Contact', NULL,
        '{"button_text": "Contact me", "submitted_button_text": "Contact request sent"}', 0, 0 FROM details_display;
INSERT INTO details_display (serial, type, style, sort_order, header_title, data_extension_key,
        options, editable, hidden)
    SELECT MAX(serial) + 1, 'e', 'recommended', 12, 'Recommended for you', NULL,
        '{"source": "eventbase"}', 0, 0 FROM details_display;
INSERT INTO settings_kv (key, value) VALUES
    ('CONFIG_recommendation_sync', '[{"source": "eventbase", "type": "e"}]'),
    ('API_recommendations', '/recommendations');

-- The start-up intro (Intro.listForPage(STARTUP)): the Loader shows it once to a new user, in
-- LoaderIntroActivity (app.intro.IntroFragment, one page a row).
INSERT INTO intro (serial, type, page, title, desc, action_text, mandatory, sort_order) VALUES
    (1, 'plain', 'startup', 'Welcome to Lakeside Developer Days',
        'Browse the sessions, mark your favorites and find your way around the venue.', NULL, 0, 1),
    (2, 'plain', 'startup', 'Your schedule',
        'Favorite a session and it shows under My Favorites.', NULL, 0, 2);
-- accounts: the session details' registration card (app.registration.view.RegistrationDetailsItem, style "registration", RegistrationModule.cursorHandlers) and interest switch (app.listdetails.ListDetailsItem, style "interests", InterestsModule.cursorHandlers); a session shows the card when its registration_requirement is 1.
INSERT INTO details_display (serial, type, style, sort_order, header_title) VALUES
    (9101, 'e', 'registration', 90, 'Registration'),
    (9102, 'e', 'interests', 91, 'On my agenda');
-- accounts: two workshops that need registration (registration_requirement 1) at the same time, so registering to
-- both conflicts (CandidateResolver); the card's texts and the conflict's drop-swap dialog (RegistrationSemantics,
-- RegistrationStrings).
INSERT INTO event (serial, original_serial, name, name_index, subtitle, time_start, time_stop,
        venue, show_whatson, details_display_type, registration_requirement, favoritable,
        is_tba, sort_order, search) VALUES
    (7, 'e-7', 'Workshop: Secure Mobile APIs', 'W', 'Seats are limited',
        '2030-09-18 11:00:00', '2030-09-18 12:30:00', 2, 1, 'e', 1, 1, 0, 7, 'workshop security api'),
    (8, 'e-8', 'Workshop: Accessible Design Lab', 'W', 'Seats are limited',
        '2030-09-18 11:30:00', '2030-09-18 13:00:00', 3, 1, 'e', 1, 1, 0, 8, 'workshop design accessibility');
INSERT INTO event_event_category_links (event, event_category) VALUES (7, 3), (8, 3);
INSERT INTO settings_kv (key, value) VALUES
    ('SEMANTICS_registration_register', 'Register'),
    ('SEMANTICS_registration_unregister', 'Leave'),
    ('SEMANTICS_registration_add_success_message', 'You are registered'),
    ('SEMANTICS_registration_remove_success_message', 'You left the session'),
    ('SEMANTICS_registration_drop_swap_success_message', 'You swapped sessions'),
    ('SEMANTICS_registration_failure_message', 'Registration failed: sign in and try again'),
    ('SEMANTICS_registration_loading', 'One moment...'),
    ('SEMANTICS_registration_dropswap_confirmation_title', 'Time conflict'),
    ('SEMANTICS_registration_dropswap_confirmation_message', 'You are registered to a session at the same time. Leave it and register to this one?'),
    ('SEMANTICS_registration_dropswap_confirmation_confirm_button', 'Swap'),
    ('SEMANTICS_registration_dropswap_confirmation_cancel_button', 'Keep mine'),
    ('SEMANTIC_local_registration_conflict_lock_alert_title', 'Time conflict'),
    ('SEMANTIC_local_registration_conflict_lock_alert_message', 'You are registered to a session at the same time.');
-- accounts: the LinkedIn client (oauth.OAuthHelper, app.ids.LinkedInComponent); the sign-in page is a stand-in.
INSERT INTO settings_kv (key, value) VALUES
    ('API_linkedin_client_id', 'lakeside-linkedin-client'),
    ('API_linkedin_client_secret', 'lakeside-linkedin-secret'),
    ('API_linkedin_callback_url', 'https://lakeside.example/linkedin/callback');
-- accounts: the event's client of the OAuth sign-in service (auth_source "oauth"; the service's address is the
-- stand-in server's, in its app info).
INSERT INTO settings_kv (key, value) VALUES
    ('AUTH_oauth_client_id', 'lakeside-app'),
    ('AUTH_oauth_callback_url', 'https://lakeside.example/oauth/callback');
-- engage-people: the recommendations screen (RecommendationsFeatureImpl at /recommendations: RecommendationsFragment;
-- it reads the object type, the sub_type and the source from its link) in the drawer.
INSERT INTO menu_item (serial, section_ref, title, icon, url, options, sort_order)
    SELECT MAX(serial) + 1, 1, 'Recommended', 'art_default_icon', '/recommendations?type=e&source=eventbase', '{}', 10 FROM menu_item;
INSERT INTO screen (path, title) VALUES ('/recommendations', 'Recommended');
-- sched-list: the drawer row of the schedule ("/schedule", which the schedule module sends to "/schedulev2": its
-- pages of the sessions above, by day; its filter menu opens "/filters").
INSERT INTO menu_item (serial, section_ref, title, icon, url, options, sort_order)
    SELECT MAX(serial) + 1, 1, 'Schedule', 'art_default_icon', '/schedule', '{}', 1 FROM menu_item;
INSERT INTO screen (path, title) VALUES ('/schedulev2', 'Schedule'), ('/filters', 'Filters');
-- start: the start-up intro's button label (SemanticsStrings.buttonIntroNext, app.intro.IntroPageFragment).
INSERT INTO settings_kv (key, value) VALUES ('SEMANTICS_button_intro_next', 'Next');
-- indoor: the indoor map section of the venue details (app.telrolin.ui.TelroLinVenueSection, style deep_map_venue,
-- lanbemex.LanbeMexPlugin.cursorHandlers): the venue's header and its indoor map, a placeholder, as the stand-in
-- engine holds no indoor map data (the section shows the "no map" state).
INSERT INTO details_display (serial, type, style, sort_order, header_title, data_extension_key,
        options, editable, hidden)
    SELECT MAX(serial) + 1, 'v', 'deep_map_venue', 5, 'Indoor map', NULL, NULL, 0, 0 FROM details_display;
-- engage-a: the proxy's meetings (stubs/stubserver/EventServer answers GET /v1/meetings/<event code> from these rows:
-- the meetings in which the signed-in proxy user takes part; the app stores what it fetches in its user database,
-- meetings.data.DefaultMeetingRepository -> app.meeting.data2.LocalMeetingSource). The organizer and the other
-- participants are attendees.
CREATE TABLE proxy_meeting (id TEXT PRIMARY KEY, title TEXT, time_start TEXT, time_stop TEXT, venue INTEGER,
    summary TEXT, status TEXT, organizer INTEGER);
CREATE TABLE proxy_meeting_participant (meeting_id TEXT, attendee INTEGER, user TEXT);
INSERT INTO proxy_meeting (id, title, time_start, time_stop, venue, summary, status, organizer) VALUES
    ('m-1', 'Sync roadmap chat', '2030-09-17 11:00:00', '2030-09-17 11:30:00', 2, 'Offline sync plans', 'accepted', 1),
    ('m-2', 'Design review', '2030-09-18 10:00:00', '2030-09-18 10:45:00', 3, 'The calm interface mock-ups', 'pending', 3);
INSERT INTO proxy_meeting_participant (meeting_id, attendee, user) VALUES
    ('m-1', 2, NULL), ('m-1', NULL, 'dana@lakeside.example'),
    ('m-2', 5, NULL), ('m-2', NULL, 'sam@lakeside.example');
-- accounts: the create-account form (route /create_account, createaccount.CreateAccountPresenter reads its fields).
INSERT INTO settings_kv (key, value) VALUES
    ('CONFIG_create_account_fields', '[{"key": "first_name", "type": "text", "hint": "First name"}, {"key": "email", "type": "email", "hint": "Email"}, {"key": "password", "type": "password", "hint": "Password", "confirm_hint": "Confirm password"}]');
-- schedule: a session row opens the session's own details (Event.scheduleLoad, AppConfig.isForceDetailEventView); without
-- it a session linked to a speaker (event_event_type_links) opened the speaker's details instead.
INSERT INTO settings_kv (key, value) VALUES ('CONFIG_force_detail_event_view', 'true');
-- game: the game of actions (game.GameManager, at /game: GameFragment2 and its tabs). Only the server reads these
-- tables (stubs/stubserver/GameApi answers the event API's action_* paths from them): the tabs (game_section, by
-- type: actions, my_code, my_network), the actions of the actions tab with their points (value), how often each
-- scores (max_uses, none: no limit) and the code that scores it when typed or scanned (an action without a code is
-- scored by its key, as the app tracks it: share_email, ...; 'connection' by a badge code of game_player), and the
-- actions that the attendees have scored. The code is entered on the game's main screen (the scan button not in the
-- bottom bar).
CREATE TABLE game_section (serial INTEGER PRIMARY KEY, type TEXT, key TEXT, label TEXT, sort_order INTEGER);
CREATE TABLE game_action (serial INTEGER PRIMARY KEY, section_ref INTEGER, parent_ref INTEGER, key TEXT, label TEXT,
    desc TEXT, value INTEGER, max_uses INTEGER, code TEXT, picture_url TEXT, visible INTEGER, sort_order INTEGER);
CREATE TABLE game_player (attendee INTEGER PRIMARY KEY, code TEXT);
CREATE TABLE game_player_action (attendee INTEGER, action_ref INTEGER);
INSERT INTO game_section (serial, type, key, label, sort_order) VALUES
    (1, 'actions', 'actions', 'Actions', 1),
    (2, 'my_code', 'my_code', 'My code', 2),
    (3, 'my_network', 'my_network', 'My network', 3);
INSERT INTO game_action (serial, section_ref, parent_ref, key, label, desc, value, max_uses, code, visible, sort_order) VALUES
    (1, 1, NULL, 'welcome_desk', 'Visit the welcome desk', 'The code is on the welcome desk in the Main Hall.', 50, 1, 'LAKE-WELCOME', 1, 1),
    (2, 1, NULL, 'keynote', 'Attend the opening keynote', 'The code shows on the screen after the keynote.', 100, 1, 'LAKE-KEYNOTE', 1, 2),
    (3, 1, NULL, 'connection', 'Meet other attendees', 'Type the code on another attendee''s badge.', 20, 3, NULL, 1, 3),
    (4, 1, NULL, 'share_email', 'Share a session', 'Share a session by email.', 10, 1, NULL, 1, 4),
    (5, 1, NULL, 'booth_tour', 'Booth tour', 'Visit both partner booths.', NULL, NULL, NULL, 1, 5),
    (6, 1, 5, 'booth_north', 'North booth', 'The code is at the north booth.', 30, 1, 'BOOTH-NORTH', 1, 1),
    (7, 1, 5, 'booth_south', 'South booth', 'The code is at the south booth.', 30, 1, 'BOOTH-SOUTH', 1, 2);
INSERT INTO game_player (attendee, code) VALUES
    (1, 'BADGE-ELENA'), (2, 'BADGE-FARID'), (3, 'BADGE-GRACE');
INSERT INTO game_player_action (attendee, action_ref) VALUES
    (1, 1), (1, 2), (2, 1), (3, 2), (3, 3);
INSERT INTO menu_item (serial, section_ref, title, icon, url, options, sort_order)
    SELECT MAX(serial) + 1, 1, 'Game', 'art_default_icon', '/game', '{}', 11 FROM menu_item;
INSERT INTO screen (path, title) VALUES
    ('/game', 'Game'), ('/game_action', 'Game'), ('/game_rules', 'Game rules'), ('/leaderboard', 'Leaderboard'),
    ('/barcode_scanner', 'Scan a code');
INSERT INTO settings_kv (key, value) VALUES
    ('CONFIG_actions_show_scan_button_in_bottom_bar', 'false'),
    ('SEMANTICS_actions_game_header_score_heading', 'Score'),
    ('SEMANTICS_game_add_scan_message', 'Type the code you found'),
    ('SEMANTICS_game_intro_instructions', '{"instructions": [{"text": "Find the codes around the venue and type them in."}, {"text": "Type another attendee''s badge code to meet them."}], "login_button": "Sign in to play"}'),
    ('SEMANTICS_actions_rules', '<p>Every code scores its points once. The leaderboard ranks the players by their points.</p>');
-- social: the feed, direct messages and live polls. The feed (app.fragments.FeedFragment at /psn) in the drawer; the
-- features of a signed-in user (only the stand-in server reads user_feature: its sign-in gives them as the user's
-- permissions, which FeatureRestrictions checks); the attendees that users are (the server takes a user whose name is
-- an attendee's "email" as that attendee), who take direct messages ("allow_instant",
-- AttendeeMessagingApi.isInstantAllowed) and email ("allow_email"); a row of an attendee's details that opens the
-- conversation with the attendee (DirectMessagesFragment at /messages?serial=<attendee>); a session's live polls (the
-- server answers /sessions_with_polls and /poll_sync from session_poll: type single or multi, options a JSON array,
-- layout vert or horz).
INSERT INTO menu_item (serial, section_ref, title, icon, url, options, sort_order)
    SELECT MAX(serial) + 1, 1, 'Feed', 'art_default_icon', '/psn', '{}', 9 FROM menu_item;
INSERT INTO screen (path, title) VALUES ('/psn', 'Feed'), ('/messages', 'Messages');
CREATE TABLE user_feature (permission TEXT);
INSERT INTO user_feature (permission) VALUES
    ('attendee.stream'), ('attendee.messaging.instant'), ('attendee.messaging.email'), ('attendee.polls');
INSERT INTO data_extensions (table_name, serial_ref, key, value, title, link, sort_order) VALUES
    ('a', 1, 'email', 'elena@lakeside.example', 'Email', NULL, 1),
    ('a', 2, 'email', 'farid@lakeside.example', 'Email', NULL, 1),
    ('a', 1, 'allow_instant', '1', NULL, NULL, 1), ('a', 2, 'allow_instant', '1', NULL, NULL, 1),
    ('a', 1, 'allow_email', '1', NULL, NULL, 1), ('a', 2, 'allow_email', '1', NULL, NULL, 1),
    ('a', 1, 'message', 'Send a message', 'Send a message', '/messages?serial=1', 1),
    ('a', 2, 'message', 'Send a message', 'Send a message', '/messages?serial=2', 1),
    ('a', 3, 'message', 'Send a message', 'Send a message', '/messages?serial=3', 1),
    ('a', 4, 'message', 'Send a message', 'Send a message', '/messages?serial=4', 1),
    ('a', 5, 'message', 'Send a message', 'Send a message', '/messages?serial=5', 1);
INSERT INTO details_display (serial, type, style, sort_order, header_title, data_extension_key,
        options, editable, hidden)
    SELECT MAX(serial) + 1, 'a', 'action_web', 6, 'Messages', 'message', '{"needs_login": true}', 0, 0 FROM details_display;
CREATE TABLE session_poll (id INTEGER PRIMARY KEY, event INTEGER, question TEXT, type TEXT, options TEXT,
    time_open TEXT, time_close TEXT, layout TEXT);
INSERT INTO session_poll (id, event, question, type, options, time_open, time_close, layout) VALUES
    (1, 1, 'Which platform do you build for most?', 'single', '["Android", "iOS", "Web"]',
        '2025-01-01 00:00:00', '2030-09-17 09:00:00', 'vert'),
    (2, 1, 'What should next year''s keynote cover?', 'multi', '["Offline sync", "Design systems", "Device testing"]',
        '2025-01-01 00:00:00', '2030-09-17 09:00:00', 'vert'),
    (3, 2, 'How do you sync today?', 'single', '["Polling", "Push", "Not at all"]',
        '2025-01-01 00:00:00', '2025-06-01 00:00:00', 'horz');
-- user-data: the user's data on the event's server (stubs/stubserver/UserDataApi). Ada's account is attendee 6 (her
-- email row: the server's sign-in gives the user of an attendee's email the attendee's serial), so My
-- Profile opens her own details with the edit button (CONFIG_attendees_enable_profile_editing; her company row is
-- editable); attendee details read their data from the server (AuxAttendeeSync, anew on each opening); a favorite
-- session asks for feedback (EventFavorites.syncReminder): the keynote's feedback section (style feedback, its question
-- set in the data extension feedback_set) and the drawer's Feedback row (/feedback, FeedbackPagerFragment); the login
-- screen's login link button from the server's theme values (RemoteThemeService, feature loginscreen).
INSERT INTO attendee (serial, original_serial, first_name, last_name, subtitle, active, sort_order,
        details_display_type, search) VALUES
    (6, 'a-6', 'Ada', 'Novak', 'Mobile Developer', 1, 'Novak Ada', 'a', 'ada novak');
INSERT INTO attendee_category_links (attendee, category) VALUES (6, 1);
INSERT INTO data_extensions (table_name, serial_ref, key, value, title, link, sort_order) VALUES
    ('a', 6, 'email', 'ada@lakeside.example', 'Email', NULL, 1);
INSERT INTO data_extensions (serial, table_name, serial_ref, key, value, title, sort_order)
    SELECT MAX(serial) + 1, 'a', 6, 'company', 'Lakeside Labs', 'Lakeside Labs', 1 FROM data_extensions;
-- roles and badge: the roles of an attendee that the server's sign-in gives (roles_map: name and code), which My
-- Profile's roles tile shows and /roles lists; the badge code that it gives (qr_code, My badge) is the attendee's
-- game_player code. Only the server reads attendee_role.
CREATE TABLE attendee_role (attendee INTEGER, name TEXT, code TEXT);
INSERT INTO attendee_role (attendee, name, code) VALUES (6, 'Speaker', 'speaker'), (6, 'Volunteer', 'volunteer');
INSERT INTO game_player (attendee, code) VALUES (6, 'BADGE-ADA');
INSERT INTO data_extensions (serial, table_name, serial_ref, key, value, title, sort_order)
    SELECT MAX(serial) + 1, 'e', 1, 'feedback_set', '1', 'Your feedback', 1 FROM data_extensions;
INSERT INTO details_display (serial, type, style, sort_order, header_title, data_extension_key,
        options, editable, hidden)
    SELECT MAX(serial) + 1, 'e', 'feedback', 13, 'Your feedback', 'feedback_set', NULL, 0, 0 FROM details_display;
INSERT INTO feedback_question (serial, type, title, hint, options, required, parent) VALUES
    (1, 'yesno', 'Was this session useful?', NULL, NULL, 'true', 0),
    (2, 'description', 'What should we improve?', 'Your answer', NULL, 'false', 0);
INSERT INTO feedback_set (set_id, feedback_question_ref, sort_order) VALUES (1, 1, 1), (1, 2, 2);
INSERT INTO menu_item (serial, section_ref, title, icon, url, options, sort_order)
    SELECT MAX(serial) + 1, 1, 'Feedback', 'art_default_icon', '/feedback', '{}', 11 FROM menu_item;
INSERT INTO screen (path, title) VALUES ('/feedback', 'Feedback');
INSERT INTO theme (name, type, value, os) VALUES
    ('loginscreen_magiclink_button_text', 'string', 'Send me a sign-in link', 'android');
INSERT INTO settings_kv (key, value) VALUES
    ('CONFIG_attendees_enable_profile_editing', 'true'),
    ('CONFIG_attendee_json_data_extensions', 'true'),
    ('CONFIG_aux_attendees_lifetime', '0'),
    ('CONFIG_add_favorite_to_feedback', 'true');
-- details-rows: the extension rows of the details screens (BaseHeaderSection, DetailRowItem), each style's value in
-- the data extension of its key. A session's documents (documents: a JSON of name, id, size in bytes and url; the
-- stand-in server holds the files at the url's path, taken from the event's server address), its video, a link for
-- another app (deep_link, deep_link_fix, open_external_android: the store for android_package_name when no app takes
-- it), an embedded page (its height in dp) and a long text; a speaker's and a venue's email, phone and social links
-- (a bare Twitter handle; link_replace's {:field:} is the speaker's); a venue's related venues
-- (venue_related_venue_links).
INSERT INTO details_display (type, style, sort_order, header_title, data_extension_key, options, editable, hidden,
        tabs_ref_uid) VALUES
    ('e', 'documents', 14, 'Documents', 'documents', NULL, 0, 0, NULL),
    ('e', 'video', 15, 'Video', 'video', NULL, 0, 0, NULL),
    ('e', 'deep_link', 16, 'Lakeside app', 'deep_link', '{"android_package_name": "com.example.lakeside"}', 0, 0, NULL),
    ('e', 'deep_link_fix', 17, 'Lakeside maps', 'deep_link_fix', '{"android_package_name": "com.example.lakeside.maps"}', 0, 0, NULL),
    ('e', 'open_external_android', 18, 'Lakeside live', 'open_external', '{"android_package_name": "com.example.lakeside.live"}', 0, 0, NULL),
    ('e', 'embedded_website', 19, 'Session page', 'web_page', '{"height": 240}', 0, 0, NULL),
    ('e', 'multiline_text', 20, 'Agenda', 'agenda', NULL, 0, 0, NULL),
    ('et_speak', 'action_email', 5, 'Contact', 'email', NULL, 0, 0, 1),
    ('et_speak', 'action_phone', 6, NULL, 'phone', NULL, 0, 0, 1),
    ('et_speak', 'action_twitter', 7, 'Social', 'twitter', NULL, 0, 0, 1),
    ('et_speak', 'action_facebook', 8, NULL, 'facebook', NULL, 0, 0, 1),
    ('et_speak', 'action_linkedin', 9, NULL, 'linkedin', NULL, 0, 0, 1),
    ('et_speak', 'link_replace', 10, NULL, 'profile_page', '{"title_txt": "Speaker page"}', 0, 0, 1),
    ('v', 'action_email', 6, 'Contact', 'email', NULL, 0, 0, NULL),
    ('v', 'action_phone', 7, NULL, 'phone', NULL, 0, 0, NULL),
    ('v', 'related', 8, 'Nearby', NULL, NULL, 0, 0, NULL);
INSERT INTO data_extensions (table_name, serial_ref, key, value, title, link, sort_order) VALUES
    ('e', 1, 'documents', '{"name": "Keynote slides", "id": "doc-1", "size": "700", "url": "/documents/keynote-slides.pdf"}', NULL, NULL, 1),
    ('e', 1, 'documents', '{"name": "Keynote handout", "id": "doc-2", "size": "701", "url": "/documents/keynote-handout.pdf"}', NULL, NULL, 2),
    ('e', 1, 'video', 'https://lakeside.example/videos/opening-keynote.mp4', NULL, NULL, 1),
    ('e', 1, 'deep_link', 'lakeside://sessions/e-1', 'Open in the Lakeside app', NULL, 1),
    ('e', 1, 'deep_link_fix', 'lakeside-maps://venues/v-1', 'Find the hall', NULL, 1),
    ('e', 1, 'open_external', 'lakeside-live://streams/e-1', 'Watch live', NULL, 1),
    ('e', 1, 'web_page', 'https://lakeside.example/sessions/e-1', NULL, NULL, 1),
    ('e', 1, 'agenda', '08:00 Welcome
08:10 The year behind us
08:30 Where the platform goes next
08:50 Questions from the room', NULL, NULL, 1),
    ('et', 1, 'email', 'ada.moreno@example.com', NULL, NULL, 1),
    ('et', 1, 'phone', '+41 22 555 0101', NULL, NULL, 1),
    ('et', 1, 'twitter', 'adamoreno', NULL, NULL, 1),
    ('et', 1, 'facebook', 'https://www.facebook.com/adamoreno', NULL, NULL, 1),
    ('et', 1, 'linkedin', 'https://www.linkedin.com/in/adamoreno', NULL, NULL, 1),
    ('et', 1, 'profile_page', 'https://lakeside.example/speakers/{:original_serial:}', NULL, NULL, 1),
    ('v', 1, 'email', 'halls@lakeside.example', NULL, NULL, 1),
    ('v', 1, 'phone', '+41 22 555 0100', NULL, NULL, 1);
INSERT INTO venue_related_venue_links (venue, related_venue) VALUES (2, 3), (2, 4), (3, 2);
-- a venue's map of its rooms (subvenues_map: ImageRow shows the tiles_url of the venue's map region, here a
-- drawable of the app by its name, which the map's tile download passes over as no address; a tap zooms it).
INSERT INTO details_display (type, style, sort_order, header_title, data_extension_key, options, editable, hidden,
        tabs_ref_uid) VALUES
    ('v', 'subvenues_map', 4, 'Rooms map', NULL, NULL, 0, 0, NULL);
UPDATE map_region SET tiles_url = 'art_default_image' WHERE serial = 1;
