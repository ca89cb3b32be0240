package com.talvotia.aprsgo;

public final class R {
    private R() {
    }

    public static final class array {
        public static int aprs_servers = 2130903040;
        public static int beaconing_intervals = 2130903041;

        private array() {
        }
    }

    public static final class color {
        public static int Connected = 2131099648;
        public static int Disconnected = 2131099649;
        public static int Label = 2131099650;
        public static int black = 2131099684;
        public static int linkColor = 2131099758;
        public static int red = 2131100423;
        public static int white = 2131100438;

        private color() {
        }
    }

    public static final class dimen {
        public static int fab_margin = 2131165328;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int abstract_background = 2131230840;
        public static int aircraft = 2131230841;
        public static int airplane = 2131230842;
        public static int ambulance = 2131230843;
        public static int balloon = 2131230846;
        public static int baseline_share_location_24 = 2131230847;
        public static int bicycle = 2131230848;
        public static int bus = 2131230857;
        public static int canoe = 2131230858;
        public static int car = 2131230859;
        public static int car_sat = 2131230860;
        public static int cruise_ship = 2131230880;
        public static int dog = 2131230886;
        public static int fire_truck = 2131230887;
        public static int talvotia_large = 2131230888;
        public static int helicopter = 2131230891;
        public static int horseback = 2131230892;
        public static int ic_aircraft = 2131230893;
        public static int ic_airplane = 2131230894;
        public static int ic_ambulance = 2131230895;
        public static int ic_balloon = 2131230897;
        public static int ic_bicycle = 2131230898;
        public static int ic_bus = 2131230899;
        public static int ic_canoe = 2131230906;
        public static int ic_car = 2131230907;
        public static int ic_car_sat = 2131230908;
        public static int ic_cruise_ship = 2131230911;
        public static int ic_dog = 2131230912;
        public static int ic_fire_truck = 2131230913;
        public static int ic_gps = 2131230914;
        public static int ic_helicopter = 2131230915;
        public static int ic_horseback = 2131230916;
        public static int ic_jeep = 2131230917;
        public static int ic_jogger = 2131230918;
        public static int ic_launcher_background = 2131230920;
        public static int ic_launcher_foreground = 2131230921;
        public static int ic_motorcycle = 2131230925;
        public static int ic_notification = 2131230930;
        public static int ic_sailing = 2131230931;
        public static int ic_sailing_ship = 2131230932;
        public static int ic_satellite = 2131230933;
        public static int ic_semi_truck = 2131230935;
        public static int ic_snowmobile = 2131230936;
        public static int ic_space_shuttle = 2131230937;
        public static int ic_splash = 2131230938;
        public static int ic_stat_aprsgo = 2131230939;
        public static int ic_stat_lighthouse = 2131230940;
        public static int ic_steam_engine = 2131230941;
        public static int ic_subway = 2131230942;
        public static int ic_truck = 2131230943;
        public static int ic_txwhite = 2131230944;
        public static int ic_van = 2131230945;
        public static int jeep = 2131230947;
        public static int jogger = 2131230948;
        public static int motorcycle = 2131230970;
        public static int sailing = 2131231022;
        public static int sailing_ship = 2131231023;
        public static int satellite = 2131231024;
        public static int semi_truck = 2131231025;
        public static int snowmobile = 2131231026;
        public static int space_shuttle = 2131231027;
        public static int splash = 2131231028;
        public static int steam_engine = 2131231029;
        public static int subway = 2131231030;
        public static int truck = 2131231034;
        public static int txwhite = 2131231035;
        public static int van = 2131231036;

        private drawable() {
        }
    }

    public static final class id {
        public static int FirstFragment = 2131296261;
        public static int action_help = 2131296318;
        public static int action_keep_screen_on = 2131296320;
        public static int action_separator = 2131296326;
        public static int action_settings = 2131296327;
        public static int aprs_srv_status = 2131296344;
        public static int aprs_srv_title = 2131296345;
        public static int aprs_srv_url = 2131296346;
        public static int aprs_srv_verified = 2131296347;
        public static int beacon_counter = 2131296357;
        public static int beacon_counter_label = 2131296358;
        public static int beacon_every = 2131296359;
        public static int beacon_every_label = 2131296360;
        public static int beacon_lasttime = 2131296361;
        public static int beacon_lasttime_label = 2131296362;
        public static int beacon_title = 2131296363;
        public static int cardAprsServer = 2131296377;
        public static int cardBeacon = 2131296378;
        public static int cardGPS = 2131296379;
        public static int checkBoxBeepOnTX = 2131296389;
        public static int description = 2131296424;
        public static int editTextMyCall = 2131296452;
        public static int editTextPassword = 2131296453;
        public static int fab = 2131296466;
        public static int gps_accuracy = 2131296487;
        public static int gps_accuracy_label = 2131296488;
        public static int gps_latlon = 2131296489;
        public static int gps_latlon_label = 2131296490;
        public static int gps_speed = 2131296491;
        public static int gps_speed_label = 2131296492;
        public static int gps_title = 2131296493;
        public static int imageView = 2131296513;
        public static int main_fragment = 2131296538;
        public static int nav_graph = 2131296599;
        public static int nav_host_fragment_content_main = 2131296601;
        public static int radioGroupUnits = 2131296658;
        public static int radioImperial = 2131296659;
        public static int radioMetric = 2131296660;
        public static int spinnerAPRSservers = 2131296714;
        public static int spinnerBeaconingIntervals = 2131296715;
        public static int spinnerIconText = 2131296716;
        public static int textViewSettingsTitle = 2131296759;
        public static int toolbar = 2131296774;
        public static int txtActions = 2131296789;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131492892;
        public static int card_aprs_server = 2131492893;
        public static int card_beacon = 2131492894;
        public static int card_gps = 2131492895;
        public static int content_main = 2131492896;
        public static int dlg_settings = 2131492913;
        public static int fragment_main = 2131492914;
        public static int station_icon_row = 2131492977;

        private layout() {
        }
    }

    public static final class menu {
        public static int menu_main = 2131623936;

        private menu() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131689472;
        public static int ic_launcher_foreground = 2131689473;
        public static int ic_launcher_round = 2131689474;

        private mipmap() {
        }
    }

    public static final class navigation {
        public static int nav_graph = 2131755008;

        private navigation() {
        }
    }

    public static final class raw {
        public static int cabin_chime = 2131886080;

        private raw() {
        }
    }

    public static final class string {
        public static int action_settings = 2131951643;
        public static int app_name = 2131951645;
        public static int aprs_srv_status_text_conected = 2131951647;
        public static int aprs_srv_status_text_disc = 2131951648;
        public static int lorem_ipsum = 2131951693;
        public static int main_fragment_label = 2131951710;

        private string() {
        }
    }

    public static final class style {
        public static int Base_Theme_APRSgo = 2132017227;
        public static int Theme_APRSgo = 2132017676;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2132148224;
        public static int data_extraction_rules = 2132148225;

        private xml() {
        }
    }
}
