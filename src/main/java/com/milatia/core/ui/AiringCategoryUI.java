package com.milatia.core.ui;

import android.content.Context;

import com.vox.milatia.R;

/**
 * Translate airing categories to UI text.
 */
public class AiringCategoryUI {
	
	
	/**
	 * Translate categoryIdL1 to UI text.
	 * @param ctx Application Context
	 * @param categoryIdL1 The category Id for layer 1 (only one category)
	 * @return String in the UI language.
	 */
	public static String getL1Category(Context ctx, int categoryIdL1) {

		//Category is presented as a string. Else display unknown category
		if     (categoryIdL1 == 67856) return ctx.getResources().getString(R.string.vsipcategory_movies);
		else if(categoryIdL1 == 67857) return ctx.getResources().getString(R.string.vsipcategory_tvseries);
		else if(categoryIdL1 == 67858) return ctx.getResources().getString(R.string.vsipcategory_sports);
		else if(categoryIdL1 == 67859) return ctx.getResources().getString(R.string.vsipcategory_news_info);
		else if(categoryIdL1 == 67860) return ctx.getResources().getString(R.string.vsipcategory_entertainment);
		else if(categoryIdL1 == 67861) return ctx.getResources().getString(R.string.vsipcategory_kids);
		else if(categoryIdL1 == 67862) return ctx.getResources().getString(R.string.vsipcategory_music);
		else if(categoryIdL1 == 67863) return ctx.getResources().getString(R.string.vsipcategory_topics_documentary);
		else                           return ctx.getResources().getString(R.string.vsipcategory_other);
	}
	
	
	/**
	 * Translate categoryIdL2 to UI text.
	 * @param ctx Application Context
	 * @param categoryIdL2 The category Id for layer 2 (only one category)
	 * @return String in the UI language.
	 */
	public static String getL2Category(Context ctx, int categoryIdL2) {
		
		//Category is presented as a string. Else display unknown category
		if     (categoryIdL2 == 67865) return ctx.getResources().getString(R.string.vsipcategory_action);
		else if(categoryIdL2 == 67866) return ctx.getResources().getString(R.string.vsipcategory_adult);
		else if(categoryIdL2 == 67867) return ctx.getResources().getString(R.string.vsipcategory_adventure);
		else if(categoryIdL2 == 67868) return ctx.getResources().getString(R.string.vsipcategory_animation);
		else if(categoryIdL2 == 67869) return ctx.getResources().getString(R.string.vsipcategory_art_experimental);
		else if(categoryIdL2 == 67870) return ctx.getResources().getString(R.string.vsipcategory_biopics);
		else if(categoryIdL2 == 67871) return ctx.getResources().getString(R.string.vsipcategory_classic_literature);
		else if(categoryIdL2 == 67872) return ctx.getResources().getString(R.string.vsipcategory_comedy);
		else if(categoryIdL2 == 67873) return ctx.getResources().getString(R.string.vsipcategory_crime);
		else if(categoryIdL2 == 67874) return ctx.getResources().getString(R.string.vsipcategory_drama);
		else if(categoryIdL2 == 67876) return ctx.getResources().getString(R.string.vsipcategory_epic);
		else if(categoryIdL2 == 67877) return ctx.getResources().getString(R.string.vsipcategory_fantasy);
		else if(categoryIdL2 == 67878) return ctx.getResources().getString(R.string.vsipcategory_history);
		else if(categoryIdL2 == 67879) return ctx.getResources().getString(R.string.vsipcategory_horror);
		else if(categoryIdL2 == 67880) return ctx.getResources().getString(R.string.vsipcategory_musical);
		else if(categoryIdL2 == 67881) return ctx.getResources().getString(R.string.vsipcategory_mystery);
		else if(categoryIdL2 == 67882) return ctx.getResources().getString(R.string.vsipcategory_romance);
		else if(categoryIdL2 == 67883) return ctx.getResources().getString(R.string.vsipcategory_sciencefiction);
		else if(categoryIdL2 == 67884) return ctx.getResources().getString(R.string.vsipcategory_spy);
		else if(categoryIdL2 == 67885) return ctx.getResources().getString(R.string.vsipcategory_swashbuckler);
		else if(categoryIdL2 == 67886) return ctx.getResources().getString(R.string.vsipcategory_teenager);
		else if(categoryIdL2 == 67887) return ctx.getResources().getString(R.string.vsipcategory_thriller);
		else if(categoryIdL2 == 67888) return ctx.getResources().getString(R.string.vsipcategory_war);
		else if(categoryIdL2 == 67889) return ctx.getResources().getString(R.string.vsipcategory_western);
		else if(categoryIdL2 == 67890) return ctx.getResources().getString(R.string.vsipcategory_docudrama);
		else if(categoryIdL2 == 67891) return ctx.getResources().getString(R.string.vsipcategory_hospital);
		else if(categoryIdL2 == 67892) return ctx.getResources().getString(R.string.vsipcategory_proceduraldrama);
		else if(categoryIdL2 == 67893) return ctx.getResources().getString(R.string.vsipcategory_reality);
		else if(categoryIdL2 == 67894) return ctx.getResources().getString(R.string.vsipcategory_sitcom);
		else if(categoryIdL2 == 67895) return ctx.getResources().getString(R.string.vsipcategory_soap);
		else if(categoryIdL2 == 67896) return ctx.getResources().getString(R.string.vsipcategory_othersports);
		else if(categoryIdL2 == 67897) return ctx.getResources().getString(R.string.vsipcategory_athletics_track_field);
		else if(categoryIdL2 == 67898) return ctx.getResources().getString(R.string.vsipcategory_baseball);
		else if(categoryIdL2 == 67899) return ctx.getResources().getString(R.string.vsipcategory_basketball);
		else if(categoryIdL2 == 67900) return ctx.getResources().getString(R.string.vsipcategory_boxing);
		else if(categoryIdL2 == 67901) return ctx.getResources().getString(R.string.vsipcategory_cricket);
		else if(categoryIdL2 == 67902) return ctx.getResources().getString(R.string.vsipcategory_cycling);
		else if(categoryIdL2 == 67903) return ctx.getResources().getString(R.string.vsipcategory_equesterian);
		else if(categoryIdL2 == 67904) return ctx.getResources().getString(R.string.vsipcategory_extremesports);
		else if(categoryIdL2 == 67905) return ctx.getResources().getString(R.string.vsipcategory_fieldhockey);
		else if(categoryIdL2 == 67906) return ctx.getResources().getString(R.string.vsipcategory_football);
		else if(categoryIdL2 == 67907) return ctx.getResources().getString(R.string.vsipcategory_golf);
		else if(categoryIdL2 == 67908) return ctx.getResources().getString(R.string.vsipcategory_handball);
		else if(categoryIdL2 == 67909) return ctx.getResources().getString(R.string.vsipcategory_icehockey);
		else if(categoryIdL2 == 67910) return ctx.getResources().getString(R.string.vsipcategory_martialarts);
		else if(categoryIdL2 == 67911) return ctx.getResources().getString(R.string.vsipcategory_motorsports);
		else if(categoryIdL2 == 67912) return ctx.getResources().getString(R.string.vsipcategory_olympics);
		else if(categoryIdL2 == 67913) return ctx.getResources().getString(R.string.vsipcategory_teamsports);
		else if(categoryIdL2 == 67914) return ctx.getResources().getString(R.string.vsipcategory_physicalfitness);
		else if(categoryIdL2 == 67915) return ctx.getResources().getString(R.string.vsipcategory_prowrestling);
		else if(categoryIdL2 == 67916) return ctx.getResources().getString(R.string.vsipcategory_sailing);
		else if(categoryIdL2 == 67917) return ctx.getResources().getString(R.string.vsipcategory_soccer);
		else if(categoryIdL2 == 67918) return ctx.getResources().getString(R.string.vsipcategory_specialevent);
		else if(categoryIdL2 == 67919) return ctx.getResources().getString(R.string.vsipcategory_sportsnews);
		else if(categoryIdL2 == 67920) return ctx.getResources().getString(R.string.vsipcategory_tennis);
		else if(categoryIdL2 == 67921) return ctx.getResources().getString(R.string.vsipcategory_volleyball);
		else if(categoryIdL2 == 67922) return ctx.getResources().getString(R.string.vsipcategory_watersports);
		else if(categoryIdL2 == 67923) return ctx.getResources().getString(R.string.vsipcategory_wintersports);
		else if(categoryIdL2 == 67924) return ctx.getResources().getString(R.string.vsipcategory_communityissues);
		else if(categoryIdL2 == 67925) return ctx.getResources().getString(R.string.vsipcategory_currentaffairs);
		else if(categoryIdL2 == 67926) return ctx.getResources().getString(R.string.vsipcategory_finance_economics);
		else if(categoryIdL2 == 67927) return ctx.getResources().getString(R.string.vsipcategory_infomercial_shopping);
		else if(categoryIdL2 == 67928) return ctx.getResources().getString(R.string.vsipcategory_instructional);
		else if(categoryIdL2 == 67929) return ctx.getResources().getString(R.string.vsipcategory_interview);
		else if(categoryIdL2 == 67930) return ctx.getResources().getString(R.string.vsipcategory_news);
		else if(categoryIdL2 == 67931) return ctx.getResources().getString(R.string.vsipcategory_newsmagazine);
		else if(categoryIdL2 == 67932) return ctx.getResources().getString(R.string.vsipcategory_politics);
		else if(categoryIdL2 == 67933) return ctx.getResources().getString(R.string.vsipcategory_wheather);
		else if(categoryIdL2 == 67934) return ctx.getResources().getString(R.string.vsipcategory_awardceremonies);
		else if(categoryIdL2 == 67935) return ctx.getResources().getString(R.string.vsipcategory_charityprograms);
		else if(categoryIdL2 == 67936) return ctx.getResources().getString(R.string.vsipcategory_comedyshows);
		else if(categoryIdL2 == 67937) return ctx.getResources().getString(R.string.vsipcategory_entertainmentnews);
		else if(categoryIdL2 == 67938) return ctx.getResources().getString(R.string.vsipcategory_game_quizshow);
		else if(categoryIdL2 == 67939) return ctx.getResources().getString(R.string.vsipcategory_stageproduction);
		else if(categoryIdL2 == 67940) return ctx.getResources().getString(R.string.vsipcategory_talkshow);
		else if(categoryIdL2 == 67941) return ctx.getResources().getString(R.string.vsipcategory_alternative);
		else if(categoryIdL2 == 67942) return ctx.getResources().getString(R.string.vsipcategory_blues);
		else if(categoryIdL2 == 67943) return ctx.getResources().getString(R.string.vsipcategory_charts);
		else if(categoryIdL2 == 67944) return ctx.getResources().getString(R.string.vsipcategory_childrens);
		else if(categoryIdL2 == 67945) return ctx.getResources().getString(R.string.vsipcategory_classical);
		else if(categoryIdL2 == 67946) return ctx.getResources().getString(R.string.vsipcategory_concert);
		else if(categoryIdL2 == 67947) return ctx.getResources().getString(R.string.vsipcategory_country_folk);
		else if(categoryIdL2 == 67948) return ctx.getResources().getString(R.string.vsipcategory_dance_house);
		else if(categoryIdL2 == 67949) return ctx.getResources().getString(R.string.vsipcategory_easylistening);
		else if(categoryIdL2 == 67950) return ctx.getResources().getString(R.string.vsipcategory_electronica);
		else if(categoryIdL2 == 67951) return ctx.getResources().getString(R.string.vsipcategory_hiphop_rap);
		else if(categoryIdL2 == 67952) return ctx.getResources().getString(R.string.vsipcategory_holiday);
		else if(categoryIdL2 == 67953) return ctx.getResources().getString(R.string.vsipcategory_indierock);
		else if(categoryIdL2 == 67954) return ctx.getResources().getString(R.string.vsipcategory_jazz);
		else if(categoryIdL2 == 67955) return ctx.getResources().getString(R.string.vsipcategory_latin);
		else if(categoryIdL2 == 67956) return ctx.getResources().getString(R.string.vsipcategory_metal);
		else if(categoryIdL2 == 67957) return ctx.getResources().getString(R.string.vsipcategory_newage);
		else if(categoryIdL2 == 67958) return ctx.getResources().getString(R.string.vsipcategory_pop);
		else if(categoryIdL2 == 67959) return ctx.getResources().getString(R.string.vsipcategory_punk);
		else if(categoryIdL2 == 67960) return ctx.getResources().getString(R.string.vsipcategory_r_b);
		else if(categoryIdL2 == 67961) return ctx.getResources().getString(R.string.vsipcategory_reggae);
		else if(categoryIdL2 == 67962) return ctx.getResources().getString(R.string.vsipcategory_religious);
		else if(categoryIdL2 == 67963) return ctx.getResources().getString(R.string.vsipcategory_rock);
		else if(categoryIdL2 == 67964) return ctx.getResources().getString(R.string.vsipcategory_soundtrack_musical);
		else if(categoryIdL2 == 67965) return ctx.getResources().getString(R.string.vsipcategory_spoken_audio);
		else if(categoryIdL2 == 67966) return ctx.getResources().getString(R.string.vsipcategory_traditional);
		else if(categoryIdL2 == 67968) return ctx.getResources().getString(R.string.vsipcategory_fantasy_superheroes);
		else if(categoryIdL2 == 67969) return ctx.getResources().getString(R.string.vsipcategory_animals_pets);
		else if(categoryIdL2 == 67970) return ctx.getResources().getString(R.string.vsipcategory_art_design);
		else if(categoryIdL2 == 67971) return ctx.getResources().getString(R.string.vsipcategory_business_industry);
		else if(categoryIdL2 == 67972) return ctx.getResources().getString(R.string.vsipcategory_education);
		else if(categoryIdL2 == 67973) return ctx.getResources().getString(R.string.vsipcategory_ethnicity_culture);
		else if(categoryIdL2 == 67974) return ctx.getResources().getString(R.string.vsipcategory_family_relationships);
		else if(categoryIdL2 == 67975) return ctx.getResources().getString(R.string.vsipcategory_fashion);
		else if(categoryIdL2 == 67976) return ctx.getResources().getString(R.string.vsipcategory_filmliteratue_arts);
		else if(categoryIdL2 == 67977) return ctx.getResources().getString(R.string.vsipcategory_fire_rescue);
		else if(categoryIdL2 == 67978) return ctx.getResources().getString(R.string.vsipcategory_fitness_exercise);
		else if(categoryIdL2 == 67979) return ctx.getResources().getString(R.string.vsipcategory_food_cooking);
		else if(categoryIdL2 == 67980) return ctx.getResources().getString(R.string.vsipcategory_government_politics);
		else if(categoryIdL2 == 67981) return ctx.getResources().getString(R.string.vsipcategory_health_wellness);
		else if(categoryIdL2 == 67981) return ctx.getResources().getString(R.string.vsipcategory_history);
		else if(categoryIdL2 == 67982) return ctx.getResources().getString(R.string.vsipcategory_hobbies_games);
		else if(categoryIdL2 == 67983) return ctx.getResources().getString(R.string.vsipcategory_holidays_events);
		else if(categoryIdL2 == 67984) return ctx.getResources().getString(R.string.vsipcategory_home_garden);
		else if(categoryIdL2 == 67985) return ctx.getResources().getString(R.string.vsipcategory_law);
		else if(categoryIdL2 == 67986) return ctx.getResources().getString(R.string.vsipcategory_music);
		else if(categoryIdL2 == 67987) return ctx.getResources().getString(R.string.vsipcategory_outdoors);
		else if(categoryIdL2 == 67988) return ctx.getResources().getString(R.string.vsipcategory_performingarts);
		else if(categoryIdL2 == 67989) return ctx.getResources().getString(R.string.vsipcategory_police_investigation);
		else if(categoryIdL2 == 67990) return ctx.getResources().getString(R.string.vsipcategory_popularculture);
		else if(categoryIdL2 == 67991) return ctx.getResources().getString(R.string.vsipcategory_religion);
		else if(categoryIdL2 == 67992) return ctx.getResources().getString(R.string.vsipcategory_science);
		else if(categoryIdL2 == 67993) return ctx.getResources().getString(R.string.vsipcategory_sexuality);
		else if(categoryIdL2 == 67994) return ctx.getResources().getString(R.string.vsipcategory_society);
		else if(categoryIdL2 == 67995) return ctx.getResources().getString(R.string.vsipcategory_technology_media);
		else if(categoryIdL2 == 67996) return ctx.getResources().getString(R.string.vsipcategory_thesupernatural);
		else if(categoryIdL2 == 67997) return ctx.getResources().getString(R.string.vsipcategory_transportation);
		else                           return ctx.getResources().getString(R.string.vsipcategory_other);
	}
}
