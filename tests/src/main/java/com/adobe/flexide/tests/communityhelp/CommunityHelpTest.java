package com.adobe.flexide.tests.communityhelp;

import static com.adobe.flexide.tests.Workbench.execute;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.adobe.flexide.communityhelp.CommunityHelpPlugin;
import com.adobe.flexide.communityhelp.Messages;

/** The help commands, executed as their Help menu entries do, against the help client stand-in. */
class CommunityHelpTest {

	static final String HELP = "com.adobe.flexide.communityhelp.commands.launchHelp";
	static final String SUPPORT = "com.adobe.flexide.communityhelp.commands.launchSupportCenter";
	static final String SEARCH = "com.adobe.flexide.communityhelp.commands.searchHelp";
	static final String CONFIG = "productHelpConfig";
	static final String QUERY = "com.adobe.flexide.communityhelp.searchHelpQuery";

	/** What the help client stand-in was asked, a line a call: what, config, argument, term, answer. */
	static final Path RECORD = Path.of(System.getenv("AHCLIENT_LOG"));

	static final String NL = CommunityHelpPlugin.getHelpConfigLocalizationID();

	@BeforeEach
	void clearRecord() throws Exception {
		Files.deleteIfExists(RECORD);
	}

	static List<String> asked(String what) throws Exception {
		return Files.readAllLines(RECORD).stream().filter(l -> l.startsWith(what + "\t")).toList();
	}

	@Test
	void helpCommandOpensTheHomePageOfTheDefaultConfig() throws Exception {
		assertNull(execute(HELP, Map.of()));
		List<String> inits = asked("init");
		assertEquals("init\tFlashBuilder_4.6\ten_US\t(null)\t0", inits.get(inits.size() - 1));
		assertEquals(List.of("display\tFlashBuilder_4.6\tAH_HOME\t(null)\t0"), asked("display"));
	}

	@Test
	void supportCenterCommandOpensTheResourcesPage() throws Exception {
		assertNull(execute(SUPPORT, Map.of()));
		assertEquals(List.of("display\tFlashBuilder_4.6\tAH_RESOURCES\t(null)\t0"), asked("display"));
	}

	@Test
	void searchCommandSearchesTheTermInTheConfig() throws Exception {
		assertNull(execute(SEARCH, Map.of(CONFIG, "FlashBuilder_4.6", QUERY, "states")));
		assertEquals(List.of("search\tFlashBuilder_4.6\t" + NL + "\tstates\t0"), asked("search"));
	}

	@Test
	void emptySearchTermAsksNothing() throws Exception {
		assertNull(execute(SEARCH, Map.of(CONFIG, "FlashBuilder_4.6", QUERY, "  ")));
		assertEquals(List.of(), asked("search"));
	}

	@Test
	void failuresOfTheClientShowTheNoHelpMessage() throws Exception {
		String noHelp = Messages.getString("CommunityHelp.noHelpText");
		// An unknown page id.
		assertEquals(noHelp, execute(HELP, Map.of("pageID", "NO_SUCH_PAGE")));
		assertEquals(List.of("display\tFlashBuilder_4.6\tNO_SUCH_PAGE\t(null)\t7"), asked("display"));
		// A config the client does not have: initialization fails twice, and no page is asked for.
		Files.deleteIfExists(RECORD);
		assertEquals(noHelp, execute(SUPPORT, Map.of(CONFIG, "NoSuchProduct")));
		assertEquals(List.of("init\tNoSuchProduct\ten_US\t(null)\t6"), asked("init").subList(1, 2));
		assertEquals(List.of(), asked("display"));
		// A search without a config: the handler hands the missing config on.
		assertEquals(noHelp, execute(SEARCH, Map.of(QUERY, "states")));
		assertEquals(List.of("search\t(null)\t" + NL + "\tstates\t8"), asked("search"));
	}
}
