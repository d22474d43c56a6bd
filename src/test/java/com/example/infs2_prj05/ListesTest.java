package com.example.infs2_prj05;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.ServeurProjet;

/** Opens each screen under Robolectric against the server stand-in, fed with the records below. */
@RunWith(RobolectricTestRunner.class)
public class ListesTest {
	static final String EVENEMENTS = "NOMEVEN\tDATEDEBEVEN\tHEUREDEBEVEN\tHEUREFINEVEN\tDATEFINEVEN\tDESCEVEN";
	static final String COVOITURAGES = "NOMPERS\tPNOMPERS\tVILLEPERS\tJOUR\tHEURE\tNBPLACE";
	static final int[] CHAMPS_EVENT = { R.id.nomeven, R.id.datedeven, R.id.heuredeven,
			R.id.heurefineven, R.id.datefineven, R.id.desceven };
	static final int[] CHAMPS_COVOI = { R.id.nompers, R.id.pnompers, R.id.villepers, R.id.jour,
			R.id.heure, R.id.nbplace };

	static Path dossier;
	static HttpServer serveur;

	@BeforeClass
	public static void demarrer() throws Exception {
		dossier = Files.createTempDirectory("serveur");
		serveur = ServeurProjet.demarrer(80, dossier);
	}

	@AfterClass
	public static void arreter() {
		serveur.stop(0);
	}

	static void ecrire(String fichier, String... lignes) throws Exception {
		Files.write(dossier.resolve(fichier), Arrays.asList(lignes), UTF_8);
	}

	static String textes(Activity ecran, int[] champs) {
		StringBuilder textes = new StringBuilder();
		for (int champ : champs) {
			textes.append(((TextView) ecran.findViewById(champ)).getText()).append('\n');
		}
		return textes.toString();
	}

	@Test
	public void listeEventPagesThroughEveryEvent() throws Exception {
		ecrire("evenements.tsv", EVENEMENTS,
				"Fête de la musique\t21/06/2013\t18:00\t23:59\t22/06/2013\tConcerts \"gratuits\"",
				"Marché de Noël\t06/12/2013\t10:00\t19:00\t24/12/2013\tChalets",
				"Tournoi de pétanque\t07/06/2014\t14:00\t20:00\t08/06/2014\tÉquipes de trois");
		ListeEvent ecran = Robolectric.buildActivity(ListeEvent.class).setup().get();
		TextView suivant = ecran.findViewById(R.id.b1), precedent = ecran.findViewById(R.id.b2);
		assertEquals("Nom : Fête de la musique\nDate : 21/06/2013\nHeure de début : 18:00\n"
				+ "Heure de fin : 23:59\nDate de fin : 22/06/2013\nDescription : Concerts \"gratuits\"\n",
				textes(ecran, CHAMPS_EVENT));
		assertEquals("Suivant", suivant.getText());
		assertEquals("Précedent", precedent.getText());
		assertFalse(precedent.isEnabled());

		suivant.performClick();
		assertTrue(precedent.isEnabled() && suivant.isEnabled());
		assertEquals("Nom : Marché de Noël", ((TextView) ecran.findViewById(R.id.nomeven)).getText());
		suivant.performClick();
		assertFalse(suivant.isEnabled());
		assertEquals("Nom : Tournoi de pétanque\nDate : 07/06/2014\nHeure de début : 14:00\n"
				+ "Heure de fin : 20:00\nDate de fin : 08/06/2014\nDescription : Équipes de trois\n",
				textes(ecran, CHAMPS_EVENT));

		precedent.performClick();
		assertTrue(precedent.isEnabled() && suivant.isEnabled());
		precedent.performClick();
		assertFalse(precedent.isEnabled());
		assertTrue(suivant.isEnabled());
		assertEquals("Nom : Fête de la musique", ((TextView) ecran.findViewById(R.id.nomeven)).getText());
	}

	@Test
	public void listeCovoiPagesThroughEveryOffer() throws Exception {
		ecrire("covoiturages.tsv", COVOITURAGES,
				"Lefèvre\tHélène\tMetz\t12/03/2014\t08:30\t3",
				"Dubœuf\tAndré\tÉpinal\t14/03/2014\t17:15\t4");
		ListeCovoi ecran = Robolectric.buildActivity(ListeCovoi.class).setup().get();
		TextView suivant = ecran.findViewById(R.id.b1), precedent = ecran.findViewById(R.id.b2);
		assertEquals("Nom : Lefèvre\nPrénom : Hélène\nVille : Metz\nJour : 12/03/2014\n"
				+ "Heure : 08:30\nNombre de places : 3\n", textes(ecran, CHAMPS_COVOI));
		assertFalse(precedent.isEnabled());
		assertTrue(suivant.isEnabled());

		suivant.performClick();
		assertEquals("Nom : Dubœuf\nPrénom : André\nVille : Épinal\nJour : 14/03/2014\n"
				+ "Heure : 17:15\nNombre de places : 4\n", textes(ecran, CHAMPS_COVOI));
		assertFalse(suivant.isEnabled());
		assertTrue(precedent.isEnabled());

		precedent.performClick();
		assertEquals("Nom : Lefèvre", ((TextView) ecran.findViewById(R.id.nompers)).getText());
		assertFalse(precedent.isEnabled());
		assertTrue(suivant.isEnabled());
	}

	@Test
	public void eachScreenMenuHoldsSettings() throws Exception {
		ecrire("evenements.tsv", EVENEMENTS, "Fête\t21/06\t18:00\t23:59\t22/06\tConcerts");
		ecrire("covoiturages.tsv", COVOITURAGES,
				"Lefèvre\tHélène\tMetz\t12/03\t08:30\t3");
		for (Class<? extends Activity> classe : Arrays.asList(ListeEvent.class, ListeCovoi.class)) {
			Activity ecran = Robolectric.buildActivity(classe).setup().get();
			Menu menu = new PopupMenu(ecran, ecran.findViewById(R.id.b1)).getMenu();
			assertTrue(ecran.onCreateOptionsMenu(menu));
			assertEquals(1, menu.size());
			MenuItem reglages = menu.findItem(R.id.action_settings);
			assertEquals("Settings", reglages.getTitle());
		}
	}

	@Test
	public void eachScreenOpensWhenTheCountCannotBeRead() throws Exception {
		Files.deleteIfExists(dossier.resolve("evenements.tsv"));
		Files.deleteIfExists(dossier.resolve("covoiturages.tsv"));
		for (Class<? extends Activity> classe : Arrays.asList(ListeEvent.class, ListeCovoi.class)) {
			Activity ecran = Robolectric.buildActivity(classe).setup().get();
			assertEquals("Suivant", ((TextView) ecran.findViewById(R.id.b1)).getText());
		}
	}

	@Test
	public void recordWithoutItsLastFieldsKeepsTheOldTextOfThoseFields() throws Exception {
		ecrire("evenements.tsv", EVENEMENTS,
				"Fête de la musique\t21/06/2013\t18:00\t23:59\t22/06/2013\tConcerts",
				"Kermesse\t28/06/2014\t10:00");
		ListeEvent ecran = Robolectric.buildActivity(ListeEvent.class).setup().get();
		ecran.findViewById(R.id.b1).performClick();
		assertEquals("Nom : Kermesse\nDate : 28/06/2014\nHeure de début : 10:00\n"
				+ "Heure de fin : 23:59\nDate de fin : 22/06/2013\nDescription : Concerts\n",
				textes(ecran, CHAMPS_EVENT));
	}
}
