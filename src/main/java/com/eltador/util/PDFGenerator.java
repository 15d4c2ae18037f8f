/*
 * Renders a dossier, or a declaration with its delivery record, as a one-page PDF form and returns
 * the bytes as an in-memory stream. Each public method builds a six-column PdfPTable grid whose
 * rows are nested tables, and fills it with private helpers for label-value cells, blank spacer
 * cells, dark title bands, the classpath logo, null-safe text and dd/MM/yyyy dates. A PdfWriter is
 * bound to a ByteArrayOutputStream only after the whole grid exists; then the Document is opened,
 * filled and closed. Ship or airline lines come from getVoieDossier, which maps the dossier type
 * slug to a transport mode. The static fonts and logo path are the only state shared between
 * calls.
 */
package com.eltador.util;

import com.eltador.model.Declaration;
import com.eltador.model.Dossier;
import com.eltador.model.TypeDossier;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Font.FontFamily;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PDFGenerator {

	/**
	 * 14pt bold black, used for the "Dossier n°" header text in the two declaration-based sheets.
	 */
	private static Font H1 = new Font(FontFamily.TIMES_ROMAN, 14, Font.BOLD, BaseColor.BLACK);
	/**
	 * 16pt variant of H1, used for the header text on the dossier sheet.
	 */
	private static Font H1T = new Font(FontFamily.TIMES_ROMAN, 16, Font.BOLD, BaseColor.BLACK);

	/**
	 * White bold text, readable only because getCellTileSeparator paints the band behind it dark
	 * gray.
	 */
	private static Font H2 = new Font(FontFamily.TIMES_ROMAN, 12, Font.BOLD, BaseColor.WHITE);
	/**
	 * Regular 12pt text used by the five-argument CellLibAndValue and by the ship, voyage and
	 * "Remarque" cells.
	 */
	private static Font H3 = new Font(FontFamily.TIMES_ROMAN, 12, Font.NORMAL);

	/**
	 * 11pt bold text used by the six-argument CellLibAndValue overload.
	 */
	private static Font H3B = new Font(FontFamily.TIMES_ROMAN, 11, Font.BOLD);
	/**
	 * Bold black text for the underlined "Déclaration" and "Livraison" subsection titles.
	 */
	private static Font H4 = new Font(FontFamily.TIMES_ROMAN, 12, Font.BOLD, BaseColor.BLACK);

	private static Font H5 = new Font(FontFamily.TIMES_ROMAN, 7, Font.NORMAL, BaseColor.WHITE);

	/**
	 * The leading slash makes Class.getResource resolve the logo from the classpath root, not from
	 * this class's package.
	 */
	private static String logo_path = "/logo_stia.png";

	/**
	 * Builds the delivery-order sheet: dossier header, client and bill-of-lading block,
	 * declaration number and date, delivery choice and instructions. If declaration or its
	 * livraison is null, the guard skips all work and the returned stream holds zero bytes.
	 */
	public static ByteArrayInputStream genereLivraisonPDf(Declaration declaration) {

		// Declared outside the try so the final return always has a buffer to wrap, even when
		// building fails.
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		try {

			// The dossier itself is not checked here; the getDossier() calls below assume it is
			// present.
			if (declaration != null && declaration.getLivraison() != null) {

				Document document = new Document();

				// Negative left and right margins widen the content area past the page. On the
				// default A4 page (595pt wide) the area becomes 595 + 75 + 75 = 745pt, and a table
				// at the default 80% width comes out near 596pt, so the grid reaches almost from
				// edge to edge.
				document.setMargins(-75, -75, 5, 5);
				document.setPageCount(2);

				// Six columns form the grid for the whole sheet. Every row below is filled with
				// cells whose spans add up to six, such as 6, 2+2+2 or 1+4+1.
				PdfPTable parentTable = new PdfPTable(6);
				PdfPCell headerCell = new PdfPCell();
				headerCell.setColspan(6);
				headerCell.setBorder(Rectangle.NO_BORDER);

				// The header is its own ten-column table. Logo span 1, blank span 3 and number
				// span 6 add up to 10, all with row span 2, so they fill exactly two rows.
				PdfPTable headerTable = new PdfPTable(10);
				headerTable.addCell(addImg(logo_path, 1, 2, Rectangle.NO_BORDER));
				headerTable.addCell(emptyCell(3, 2, Rectangle.NO_BORDER));

				PdfPCell numDossierCell = new PdfPCell();
				numDossierCell.setBorder(Rectangle.NO_BORDER);
				numDossierCell.setColspan(6);
				numDossierCell.setRowspan(2);
				numDossierCell.setHorizontalAlignment(Element.ALIGN_CENTER);

				// If getDossier() returns null, this throws. The writer is not attached yet, so
				// the outer catch ends with an empty stream.
				numDossierCell.addElement(new Phrase("Dossier n° " + printBlankWhenNull(declaration.getDossier().getNum()), H1));
				numDossierCell.setVerticalAlignment(PdfPCell.ALIGN_BOTTOM);

				headerTable.addCell(numDossierCell);

				headerCell.addElement(headerTable);

				parentTable.addCell(headerCell);

				parentTable.addCell(emptyCell(6, 1, Rectangle.NO_BORDER));

				// Full-width dark band titled "MISE EN LIVRAISON"; getCellTileSeparator
				// upper-cases the text.
				parentTable.addCell(getCellTileSeparator("Mise en livraison", 6, Rectangle.NO_BORDER));

				parentTable.addCell(emptyCell(6, 1, Rectangle.NO_BORDER));

				PdfPCell otCell = new PdfPCell();
				otCell.setBorder(Rectangle.NO_BORDER);
				otCell.setColspan(6);

				PdfPTable otTable = new PdfPTable(6);
				// Each client field is read only when a client exists; otherwise null is passed
				// and CellLibAndValue prints just the label.
				otTable.addCell(CellLibAndValue("Client : ", declaration.getDossier().getClient() != null ? declaration.getDossier().getClient().getNomComplet() : null, 2, 1, Rectangle.NO_BORDER));
				otTable.addCell(emptyCell(2, 1, Rectangle.NO_BORDER));
				otTable.addCell(CellLibAndValue("Ville : ", declaration.getDossier().getClient() != null ? declaration.getDossier().getClient().getVille() : null, 2, 1, Rectangle.NO_BORDER));

				otTable.addCell(CellLibAndValue("Adresse : ", declaration.getDossier().getClient() != null ? declaration.getDossier().getClient().getAdresse() : null, 2, 1, Rectangle.NO_BORDER));
				otTable.addCell(emptyCell(2, 1, Rectangle.NO_BORDER));
				otTable.addCell(CellLibAndValue("Pays : ", declaration.getDossier().getClient() != null ? declaration.getDossier().getClient().getPays() : null, 2, 1, Rectangle.NO_BORDER));

				// The ship or airline line is built by getNavireDossier, label included, so it
				// skips CellLibAndValue. For rail or road modes the text is empty and the cell
				// stays blank.
				PdfPCell navireCell = new PdfPCell();
				navireCell.setBorder(Rectangle.NO_BORDER);
				navireCell.setColspan(2);
				navireCell.addElement(new Phrase(getNavireDossier(declaration.getDossier()), H3));
				otTable.addCell(navireCell);
				// This two-column blank keeps the voyage cell on the right-hand side: 2 + 2 + 2 =
				// 6.
				otTable.addCell(emptyCell(2, 1, Rectangle.NO_BORDER));

				PdfPCell numvoyageCell = new PdfPCell();
				numvoyageCell.setBorder(Rectangle.NO_BORDER);
				numvoyageCell.setColspan(2);
				numvoyageCell.addElement(new Phrase(getNumVoyageDossier(declaration.getDossier()), H3));
				otTable.addCell(numvoyageCell);

				// printBlankWhenNull already turns a missing number into "", so CellLibAndValue
				// gets a string here and not null.
				otTable.addCell(CellLibAndValue("Numéro BL : ", printBlankWhenNull(declaration.getDossier().getConnaissement() != null ? declaration.getDossier().getConnaissement().getNumBl() : null), 2, 1, Rectangle.NO_BORDER));
				otTable.addCell(emptyCell(2, 1, Rectangle.NO_BORDER));
				// The BL date is formatted only when a connaissement exists; formateDate itself
				// would also return "" for a null date.
				otTable.addCell(CellLibAndValue("Du : ", declaration.getDossier().getConnaissement() != null ? formateDate(declaration.getDossier().getConnaissement().getDateBl()) : null, 2, 1, Rectangle.NO_BORDER));

				otTable.addCell(CellLibAndValue("Provenance : ", declaration.getDossier().getConnaissement() != null ? declaration.getDossier().getConnaissement().getProvenance() : null, 2, 1, Rectangle.NO_BORDER));
				otTable.addCell(emptyCell(2, 1, Rectangle.NO_BORDER));
				otTable.addCell(CellLibAndValue("Expéditeur : ", declaration.getDossier().getExpediteur(), 2, 1, Rectangle.NO_BORDER));

				// The designation takes the full six-column row so long descriptions can wrap
				// across the width.
				otTable.addCell(CellLibAndValue("Désignation : ", declaration.getDossier().getConnaissement() != null ? declaration.getDossier().getConnaissement().getDesignation() : null, 6, 1, Rectangle.NO_BORDER));

				otTable.addCell(CellLibAndValue("Nombre de colis : ", declaration.getDossier().getConnaissement() != null ? declaration.getDossier().getConnaissement().getNombreColis() : null, 2, 1, Rectangle.NO_BORDER));
				otTable.addCell(emptyCell(2, 1, Rectangle.NO_BORDER));
				// The weight and its unit are joined with a single space before being passed on as
				// one value.
				otTable.addCell(CellLibAndValue("Poids : ", declaration.getDossier().getConnaissement() != null ? (declaration.getDossier().getConnaissement().getPoids() + " " + declaration.getDossier().getConnaissement().getUnitePoids()) : null, 2, 1, Rectangle.NO_BORDER));

				otCell.addElement(otTable);
				parentTable.addCell(otCell);

				// This one-column blank starts the row that holds the spacing paragraph cell.
				parentTable.addCell(emptyCell(1, 1, Rectangle.NO_BORDER));

				// The paragraph has no text. Its 8pt spacing before and after acts as vertical gap
				// inside the cell it is placed in.
				Paragraph p = new Paragraph();
				p.setSpacingBefore(8f);
				p.setSpacingAfter(8f);

				PdfPCell pCell = new PdfPCell();
				pCell.setBorder(Rectangle.NO_BORDER);
				pCell.setColspan(6);
				pCell.addElement(p);
				parentTable.addCell(pCell);
				parentTable.addCell(emptyCell(1, 1, Rectangle.NO_BORDER));

				// Title row: 1 blank + this 4-column title + 1 blank = 6 columns. The 150pt left
				// padding pushes the text toward the middle of the band.
				PdfPCell declarationTileCell = new PdfPCell();

				declarationTileCell.addElement(new Phrase("Déclaration", H4));
				declarationTileCell.setColspan(4);
				declarationTileCell.setBorder(Rectangle.NO_BORDER);
				// NO_BORDER is set first. Giving the bottom a width of 2 then turns back on only
				// the bottom edge, which draws an underline under the title.
				declarationTileCell.setBorderWidthBottom(2);
				declarationTileCell.setHorizontalAlignment(Element.ALIGN_CENTER);
				declarationTileCell.setVerticalAlignment(Element.ALIGN_CENTER);
				declarationTileCell.setPaddingLeft(150);
				declarationTileCell.setPaddingBottom(15);

				parentTable.addCell(declarationTileCell);
				parentTable.addCell(emptyCell(1, 1, Rectangle.NO_BORDER));

				PdfPCell detailCell = new PdfPCell();
				detailCell.setBorder(Rectangle.NO_BORDER);
				detailCell.setColspan(6);

				PdfPTable detailTable = new PdfPTable(6);
				// Registration number on the left and declaration date on the right, with a
				// two-column gap: 2 + 2 + 2.
				detailTable.addCell(CellLibAndValue("Numéro : ", declaration.getNumeroEnregistrement() != null ? declaration.getNumeroEnregistrement() : null, 2, 1, Rectangle.NO_BORDER));
				detailTable.addCell(emptyCell(2, 1, Rectangle.NO_BORDER));
				detailTable.addCell(CellLibAndValue("Du : ", formateDate(declaration.getDateDeclaration() != null ? declaration.getDateDeclaration() : null), 2, 1, Rectangle.NO_BORDER));

				detailCell.addElement(detailTable);
				parentTable.addCell(detailCell);
				parentTable.addCell(emptyCell(1, 1, Rectangle.NO_BORDER));

				Paragraph p1 = new Paragraph();
				p1.setSpacingBefore(8f);
				p1.setSpacingAfter(8f);

				PdfPCell pCell1 = new PdfPCell();
				pCell1.setBorder(Rectangle.NO_BORDER);
				pCell1.setColspan(6);
				pCell1.addElement(p);
				parentTable.addCell(pCell1);
				parentTable.addCell(emptyCell(1, 1, Rectangle.NO_BORDER));

				PdfPCell livraisonTileCell = new PdfPCell();

				livraisonTileCell.addElement(new Phrase("Livraison", H4));
				livraisonTileCell.setColspan(4);
				livraisonTileCell.setBorder(Rectangle.NO_BORDER);
				livraisonTileCell.setBorderWidthBottom(2);
				livraisonTileCell.setHorizontalAlignment(Element.ALIGN_CENTER);
				livraisonTileCell.setVerticalAlignment(Element.ALIGN_CENTER);
				livraisonTileCell.setPaddingLeft(150);
				livraisonTileCell.setPaddingBottom(15);

				parentTable.addCell(livraisonTileCell);

				parentTable.addCell(emptyCell(1, 1, Rectangle.NO_BORDER));

				PdfPCell detailCell1 = new PdfPCell();
				detailCell1.setBorder(Rectangle.NO_BORDER);
				detailCell1.setColspan(6);

				PdfPTable detailTable1 = new PdfPTable(6);
				// The livraison is known to be non-null from the guard, so this reduces to "Oui"
				// or "Non" from the approved-carrier flag.
				detailTable1.addCell(CellLibAndValue("Par Transporteur agreé : ", declaration.getLivraison() != null ? ((declaration.getLivraison().isTransPorteurAgree() ? "Oui" : "Non")) : null, 2, 1, Rectangle.NO_BORDER));
				detailTable1.addCell(emptyCell(2, 1, Rectangle.NO_BORDER));
				// The storage date label shows the livraison's delivery date, formatted as
				// dd/MM/yyyy or left blank when absent.
				detailTable1.addCell(CellLibAndValue("Date Magasinage : ", formateDate(declaration.getLivraison() != null ? declaration.getLivraison().getDateLivraison() : null), 2, 1, Rectangle.NO_BORDER));

				// Label row, six columns wide, with no border. It uses the default font, not H3.
				PdfPCell labelInstructionCell = new PdfPCell();
				labelInstructionCell.setBorder(Rectangle.NO_BORDER);
				labelInstructionCell.addElement(new Phrase("Instructions"));
				labelInstructionCell.setColspan(6);
				detailTable1.addCell(labelInstructionCell);

				// Instructions box: cyan background, 5pt padding, and a 45pt minimum height so the
				// box still shows when the text is empty.
				PdfPCell valueInstructionCell = new PdfPCell();
				valueInstructionCell.setColspan(6);
				valueInstructionCell.addElement(new Phrase(printBlankWhenNull(declaration.getLivraison() != null ? declaration.getLivraison().getInstructions() : null)));
				valueInstructionCell.setPadding(5);
				valueInstructionCell.setMinimumHeight(45);
				valueInstructionCell.setBackgroundColor(BaseColor.CYAN);
				detailTable1.addCell(valueInstructionCell);

				detailCell1.addElement(detailTable1);
				parentTable.addCell(detailCell1);
				parentTable.addCell(emptyCell(1, 1, Rectangle.NO_BORDER));

				// Added after the table, so its 50pt spacing-before only pushes down whatever
				// would follow on the page.
				Paragraph spacerParagraph = new Paragraph();
				spacerParagraph.setSpacingBefore(50);

				// The writer must be bound before open(). Binding this late means any failure
				// while building the grid leaves out empty.
				PdfWriter.getInstance(document, out);
				document.open();
				document.add(parentTable);
				document.add(spacerParagraph);
				// close() finishes the PDF and writes the remaining bytes into out, so toByteArray
				// below holds a complete file only if this line is reached.
				document.close();

			}
		} catch (Exception e) {
			// Any failure is only printed. The caller still gets a stream, which holds whatever
			// bytes were written before the failure.
			e.printStackTrace();
		}

		// Wraps a snapshot of the buffer. When the guard skipped generation this is a zero-length
		// stream, not null.
		return new ByteArrayInputStream(out.toByteArray());
	}

	/**
	 * Builds the dossier/OT sheet. The same header, OT block, goods details and remark box appear
	 * twice on the page, separated by a 100pt blank table. A null dossier gives an empty stream.
	 */
	public static ByteArrayInputStream genereDossierPDf(Dossier dossier) {

		ByteArrayOutputStream out = new ByteArrayOutputStream();

		try {

			if (dossier != null) {

				Document document = new Document();

				// The margins here are wider than in the delivery sheets. On A4, 595 + 100 + 100 =
				// 795pt of area, and 80% of that is about 636pt of table width.
				document.setMargins(-100, -100, 5, 5);
				document.setPageCount(2);

				PdfPTable parentTable = new PdfPTable(6);
				PdfPCell headerCell = new PdfPCell();
				headerCell.setColspan(6);
				headerCell.setBorder(Rectangle.NO_BORDER);

				PdfPTable headerTable = new PdfPTable(10);
				// The logo gets two columns here: 2 + 2 + 6 = 10 across the header's two rows.
				headerTable.addCell(addImg(logo_path, 2, 2, Rectangle.NO_BORDER));
				headerTable.addCell(emptyCell(2, 2, Rectangle.NO_BORDER));

				PdfPCell numDossierCell = new PdfPCell();
				numDossierCell.setBorder(Rectangle.NO_BORDER);
				numDossierCell.setColspan(6);
				numDossierCell.setRowspan(2);
				numDossierCell.setHorizontalAlignment(Element.ALIGN_CENTER);

				numDossierCell.addElement(new Phrase("Dossier n° " + printBlankWhenNull(dossier.getNum()), H1T));
				numDossierCell.setVerticalAlignment(PdfPCell.ALIGN_BOTTOM);

				headerTable.addCell(numDossierCell);

				headerCell.addElement(headerTable);

				parentTable.addCell(headerCell);

				parentTable.addCell(emptyCell(6, 1, Rectangle.NO_BORDER));

				parentTable.addCell(getCellTileSeparator("Dossier /OT", 6, Rectangle.NO_BORDER));

				parentTable.addCell(emptyCell(6, 1, Rectangle.NO_BORDER));

				PdfPCell otCell = new PdfPCell();
				otCell.setBorder(Rectangle.NO_BORDER);
				otCell.setColspan(6);

				PdfPTable otTable = new PdfPTable(6);
				// The OT block pairs fields side by side in three-column halves: opened/validated,
				// client/origin, OT number/date, ETD/ETA, ship/BL.
				otTable.addCell(CellLibAndValue("Ouvert le : ", formateDate(dossier.getDateDossier()), 3, 1, Rectangle.NO_BORDER));
				otTable.addCell(CellLibAndValue("Validé : ", dossier.isValide() ? "OUI" : "Non", 3, 1, Rectangle.NO_BORDER));
				// The six-argument overload prints this label and value in bold H3B.
				otTable.addCell(CellLibAndValue("Client : ", dossier.getClient() != null ? dossier.getClient().getNomComplet() : null, 3, 1, Rectangle.NO_BORDER, true));
				otTable.addCell(CellLibAndValue("Provenance : ", dossier.getConnaissement() != null ? (dossier.getConnaissement().getProvenance()) : null, 3, 1, Rectangle.NO_BORDER));
				otTable.addCell(CellLibAndValue("OT N° : ", printBlankWhenNull(dossier.getNumOT() != null ? dossier.getNumOT() : null), 3, 1, Rectangle.NO_BORDER, true));
				otTable.addCell(CellLibAndValue("Du : ", dossier.getDateOT() != null ? formateDate(dossier.getDateOT()) : null, 3, 1, Rectangle.NO_BORDER));
				otTable.addCell(CellLibAndValue("ETD : ", formateDate(dossier.getDateETD()), 3, 1, Rectangle.NO_BORDER));
				otTable.addCell(CellLibAndValue("ETA : ", formateDate(dossier.getDateETA()), 3, 1, Rectangle.NO_BORDER));

				// A three-column half so the BL number can sit beside it. It is blank when the
				// mode is neither maritime nor air.
				PdfPCell navireCell = new PdfPCell();
				navireCell.setBorder(Rectangle.NO_BORDER);
				navireCell.setColspan(3);
				navireCell.addElement(new Phrase(getNavireDossier(dossier), H3));
				otTable.addCell(navireCell);

				otTable.addCell(CellLibAndValue("N° BL: ", printBlankWhenNull(dossier.getConnaissement() != null ? dossier.getConnaissement().getNumBl() : null), 3, 1, Rectangle.NO_BORDER));

				otCell.addElement(otTable);
				parentTable.addCell(otCell);

				// A one-column blank followed by a six-column blank, used as vertical gap before
				// the goods band.
				parentTable.addCell(emptyCell(1, 1, Rectangle.NO_BORDER));
				parentTable.addCell(emptyCell(6, 1, Rectangle.NO_BORDER));

				parentTable.addCell(getCellTileSeparator("Détails Marchandise", 6, Rectangle.NO_BORDER));

				parentTable.addCell(emptyCell(6, 1, Rectangle.NO_BORDER));

				PdfPCell detailCell = new PdfPCell();
				detailCell.setBorder(Rectangle.NO_BORDER);
				detailCell.setColspan(6);

				PdfPTable detailTable = new PdfPTable(6);
				// Nature and designation are bold, each in a three-column half.
				detailTable.addCell(CellLibAndValue("Nature Colis : ", dossier.getConnaissement() != null ? dossier.getConnaissement().getNature() : null, 3, 1, Rectangle.NO_BORDER, true));
				detailTable.addCell(CellLibAndValue("Désigantion : ", dossier.getConnaissement() != null ? dossier.getConnaissement().getDesignation() : null, 3, 1, Rectangle.NO_BORDER, true));
				detailTable.addCell(CellLibAndValue("Nombre de colis : ", dossier.getConnaissement() != null ? dossier.getConnaissement().getNombreColis() : null, 3, 1, Rectangle.NO_BORDER));
				detailTable.addCell(CellLibAndValue("Poids : ", dossier.getConnaissement() != null ? (dossier.getConnaissement().getPoids() + " " + dossier.getConnaissement().getUnitePoids()) : null, 3, 1, Rectangle.NO_BORDER));

				// Container rows appear only for the "im" and "em" slugs (matched
				// case-insensitively) and only when a connaissement exists. A null slug throws
				// here, and the outer catch then returns an empty stream.
				if (dossier.getTypeDossier() != null && dossier.getConnaissement() != null && (dossier.getTypeDossier().getSlug().toLowerCase().equals("im") || dossier.getTypeDossier().getSlug().toLowerCase().equals("em"))) {
					// Three two-column cells fill one row: 2 + 2 + 2 = 6.
					detailTable.addCell(CellLibAndValue("Conteneur complet : ", dossier.getConnaissement().isConteneurComplet() ? "Oui" : "Non", 2, 1, Rectangle.NO_BORDER));
					detailTable.addCell(CellLibAndValue("Type conteneur : ", dossier.getTypeContenteur(), 2, 1, Rectangle.NO_BORDER));
					detailTable.addCell(CellLibAndValue("Nombre de conteneur : ", dossier.getNbConteneur(), 2, 1, Rectangle.NO_BORDER));
					
					// The unstuffing agent gets its own full-width row, added only when the value
					// is neither null nor "".
					if (dossier.getDegroupeur() != null && !dossier.getDegroupeur().equals("")) {
						detailTable.addCell(CellLibAndValue("Dégroupeur : ", dossier.getDegroupeur(), 6, 1, Rectangle.NO_BORDER));
					}
				}

				// A thin 4pt full-width row separating the goods fields from the remark.
				PdfPCell spacerRemarqueCell = new PdfPCell();
				spacerRemarqueCell.setBorder(Rectangle.NO_BORDER);
				spacerRemarqueCell.setColspan(6);
				spacerRemarqueCell.setMinimumHeight(4f);
				detailTable.addCell(spacerRemarqueCell);

				// Remark row: a one-column label beside a five-column cyan value box, 1 + 5 = 6.
				// Both share a 35pt minimum height.
				PdfPCell remarqueLabelCell = new PdfPCell();
				remarqueLabelCell.setBorder(Rectangle.NO_BORDER);
				remarqueLabelCell.setColspan(1);
				remarqueLabelCell.setMinimumHeight(35f);
				remarqueLabelCell.addElement(new Phrase("Remarque :", H3));
				detailTable.addCell(remarqueLabelCell);

				PdfPCell remarqueValueCell = new PdfPCell();
				remarqueValueCell.setColspan(5);
				remarqueValueCell.setMinimumHeight(35f);
				remarqueValueCell.setBackgroundColor(BaseColor.CYAN);
				remarqueValueCell.setPaddingTop(3f);
				remarqueValueCell.setPaddingBottom(5f);
				remarqueValueCell.setPaddingLeft(7f);
				remarqueValueCell.setPaddingRight(7f);
				remarqueValueCell.addElement(new Phrase(printBlankWhenNull(dossier.getNote())));
				detailTable.addCell(remarqueValueCell);

				detailCell.addElement(detailTable);
				parentTable.addCell(detailCell);
				parentTable.addCell(emptyCell(1, 1, Rectangle.NO_BORDER));

				// A single borderless 100pt cell whose only job is to put space between the two
				// copies.
				PdfPTable spacerTable = new PdfPTable(1);

				PdfPCell spacerCell = new PdfPCell();
				spacerCell.setMinimumHeight(100f);
				spacerCell.setBorder(Rectangle.NO_BORDER);
				spacerTable.addCell(spacerCell);

				// Second copy of the sheet. It repeats the first grid, with the logo in one column
				// plus three blank columns (1 + 3 + 6 = 10) and slightly different remark spacing.
				PdfPTable parentTable1 = new PdfPTable(6);
				PdfPCell headerCell1 = new PdfPCell();
				headerCell1.setColspan(6);
				headerCell1.setBorder(Rectangle.NO_BORDER);

				PdfPTable headerTable1 = new PdfPTable(10);
				headerTable1.addCell(addImg(logo_path, 1, 2, Rectangle.NO_BORDER));
				headerTable1.addCell(emptyCell(3, 2, Rectangle.NO_BORDER));

				PdfPCell numDossierCell1 = new PdfPCell();
				numDossierCell1.setBorder(Rectangle.NO_BORDER);
				numDossierCell1.setColspan(6);
				numDossierCell1.setRowspan(2);
				numDossierCell1.setHorizontalAlignment(Element.ALIGN_CENTER);

				numDossierCell1.addElement(new Phrase("Dossier n° " + printBlankWhenNull(dossier.getNum()), H1T));
				numDossierCell1.setVerticalAlignment(PdfPCell.ALIGN_BOTTOM);

				headerTable1.addCell(numDossierCell1);

				headerCell1.addElement(headerTable1);

				parentTable1.addCell(headerCell1);

				parentTable1.addCell(emptyCell(6, 1, Rectangle.NO_BORDER));

				parentTable1.addCell(getCellTileSeparator("Dossier /OT", 6, Rectangle.NO_BORDER));

				parentTable1.addCell(emptyCell(6, 1, Rectangle.NO_BORDER));

				PdfPCell otCell1 = new PdfPCell();
				otCell1.setBorder(Rectangle.NO_BORDER);
				otCell1.setColspan(6);

				PdfPTable otTable1 = new PdfPTable(6);
				otTable1.addCell(CellLibAndValue("Ouvert le : ", formateDate(dossier.getDateDossier()), 3, 1, Rectangle.NO_BORDER));
				otTable1.addCell(CellLibAndValue("Validé : ", dossier.isValide() ? "OUI" : "Non", 3, 1, Rectangle.NO_BORDER));
				// Unlike the first copy, a missing client passes "" instead of null; both print as
				// an empty value.
				otTable1.addCell(CellLibAndValue("Client  : ", dossier.getClient() != null ? dossier.getClient().getNomComplet() : "", 3, 1, Rectangle.NO_BORDER, true));
				otTable1.addCell(CellLibAndValue("Provenance : ", dossier.getConnaissement() != null ? (dossier.getConnaissement().getProvenance()) : null, 3, 1, Rectangle.NO_BORDER));
				otTable1.addCell(CellLibAndValue("OT N° : ", printBlankWhenNull(dossier.getNumOT() != null ? dossier.getNumOT() : null), 3, 1, Rectangle.NO_BORDER, true));
				otTable1.addCell(CellLibAndValue("Du : ", dossier.getDateOT() != null ? formateDate(dossier.getDateOT()) : null, 3, 1, Rectangle.NO_BORDER));
				otTable1.addCell(CellLibAndValue("ETD : ", formateDate(dossier.getDateETD()), 3, 1, Rectangle.NO_BORDER));
				otTable1.addCell(CellLibAndValue("ETA : ", formateDate(dossier.getDateETA()), 3, 1, Rectangle.NO_BORDER));

				PdfPCell navireCell1 = new PdfPCell();
				navireCell1.setBorder(Rectangle.NO_BORDER);
				navireCell1.setColspan(3);
				navireCell1.addElement(new Phrase(getNavireDossier(dossier), H3));
				otTable1.addCell(navireCell1);

				otTable1.addCell(CellLibAndValue("N° BL: ", printBlankWhenNull(dossier.getConnaissement() != null ? dossier.getConnaissement().getNumBl() : null), 3, 1, Rectangle.NO_BORDER));

				otCell1.addElement(otTable1);
				parentTable1.addCell(otCell1);

				parentTable1.addCell(emptyCell(1, 1, Rectangle.NO_BORDER));
				parentTable1.addCell(emptyCell(6, 1, Rectangle.NO_BORDER));

				parentTable1.addCell(getCellTileSeparator("Détails Marchandise", 6, Rectangle.NO_BORDER));

				parentTable1.addCell(emptyCell(6, 1, Rectangle.NO_BORDER));

				PdfPCell detailCell1 = new PdfPCell();
				detailCell1.setBorder(Rectangle.NO_BORDER);
				detailCell1.setColspan(6);

				PdfPTable detailTable1 = new PdfPTable(6);
				detailTable1.addCell(CellLibAndValue("Nature Colis : ", dossier.getConnaissement() != null ? dossier.getConnaissement().getNature() : null, 3, 1, Rectangle.NO_BORDER, true));
				detailTable1.addCell(CellLibAndValue("Désigantion : ", dossier.getConnaissement() != null ? dossier.getConnaissement().getDesignation() : null, 3, 1, Rectangle.NO_BORDER, true));
				detailTable1.addCell(CellLibAndValue("Nombre de colis : ", dossier.getConnaissement() != null ? dossier.getConnaissement().getNombreColis() : null, 3, 1, Rectangle.NO_BORDER));
				detailTable1.addCell(CellLibAndValue("Poids : ", dossier.getConnaissement() != null ? (dossier.getConnaissement().getPoids() + " " + dossier.getConnaissement().getUnitePoids()) : null, 3, 1, Rectangle.NO_BORDER));

				// Same container condition and layout as the first copy.
				if (dossier.getTypeDossier() != null && dossier.getConnaissement() != null && (dossier.getTypeDossier().getSlug().toLowerCase().equals("im") || dossier.getTypeDossier().getSlug().toLowerCase().equals("em"))) {
					detailTable1.addCell(CellLibAndValue("Conteneur complet : ", dossier.getConnaissement().isConteneurComplet() ? "Oui" : "Non", 2, 1, Rectangle.NO_BORDER));
					detailTable1.addCell(CellLibAndValue("Type conteneur : ", dossier.getTypeContenteur(), 2, 1, Rectangle.NO_BORDER));
					detailTable1.addCell(CellLibAndValue("Nombre de conteneur : ", dossier.getNbConteneur(), 2, 1, Rectangle.NO_BORDER));
					
					if (dossier.getDegroupeur() != null && !dossier.getDegroupeur().equals("")) {
						detailTable1.addCell(CellLibAndValue("Dégroupeur : ", dossier.getDegroupeur(), 6, 1, Rectangle.NO_BORDER));
					}
				}

				PdfPCell spacerRemarqueCell1 = new PdfPCell();
				spacerRemarqueCell1.setBorder(Rectangle.NO_BORDER);
				spacerRemarqueCell1.setColspan(6);
				spacerRemarqueCell1.setMinimumHeight(5f);
				detailTable1.addCell(spacerRemarqueCell1);

				PdfPCell remarqueLabelCell1 = new PdfPCell();
				remarqueLabelCell1.setBorder(Rectangle.NO_BORDER);
				remarqueLabelCell1.setColspan(1);
				remarqueLabelCell1.setMinimumHeight(35f);
				remarqueLabelCell1.addElement(new Phrase("Remarque :", H3));
				detailTable1.addCell(remarqueLabelCell1);

				PdfPCell remarqueValueCell1 = new PdfPCell();
				remarqueValueCell1.setColspan(5);
				remarqueValueCell1.setMinimumHeight(35f);
				remarqueValueCell1.setBackgroundColor(BaseColor.CYAN);
				remarqueValueCell1.setPaddingTop(2f);
				remarqueValueCell1.setPaddingBottom(5f);
				remarqueValueCell1.setPaddingLeft(7f);
				remarqueValueCell1.setPaddingRight(7f);
				remarqueValueCell1.addElement(new Phrase(printBlankWhenNull(dossier.getNote())));
				detailTable1.addCell(remarqueValueCell1);

				detailCell1.addElement(detailTable1);
				parentTable1.addCell(detailCell1);
				parentTable1.addCell(emptyCell(1, 1, Rectangle.NO_BORDER));

				// The tables are added in page order: first copy, 100pt spacer, second copy.
				PdfWriter.getInstance(document, out);
				document.open();
				document.add(parentTable);
				document.add(spacerTable);
				document.add(parentTable1);
				document.close();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return new ByteArrayInputStream(out.toByteArray());
	}

	/**
	 * Builds the delivery-return sheet: dossier header, goods summary, declaration number and
	 * date, then return counts, weight deficits and observations. Like the delivery sheet, it
	 * needs both the declaration and its livraison, and otherwise returns an empty stream.
	 */
	public static ByteArrayInputStream genereRetourLivraisonPDf(Declaration declaration) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		try {

			if (declaration != null && declaration.getLivraison() != null) {

				Document document = new Document();

				// Same side margins as the delivery sheet, with 10pt top and bottom instead of 5.
				document.setMargins(-75, -75, 10, 10);
				document.setPageCount(2);

				PdfPTable parentTable = new PdfPTable(6);
				PdfPCell headerCell = new PdfPCell();
				headerCell.setColspan(6);
				headerCell.setBorder(Rectangle.NO_BORDER);

				PdfPTable headerTable = new PdfPTable(10);
				headerTable.addCell(addImg(logo_path, 2, 2, Rectangle.NO_BORDER));
				headerTable.addCell(emptyCell(2, 2, Rectangle.NO_BORDER));

				PdfPCell numDossierCell = new PdfPCell();
				numDossierCell.setBorder(Rectangle.NO_BORDER);
				numDossierCell.setColspan(6);
				numDossierCell.setRowspan(2);
				numDossierCell.setHorizontalAlignment(Element.ALIGN_CENTER);

				numDossierCell.addElement(new Phrase("Dossier n° " + printBlankWhenNull(declaration.getDossier().getNum()), H1));
				numDossierCell.setVerticalAlignment(PdfPCell.ALIGN_BOTTOM);

				headerTable.addCell(numDossierCell);

				headerCell.addElement(headerTable);

				parentTable.addCell(headerCell);

				parentTable.addCell(emptyCell(6, 1, Rectangle.NO_BORDER));

				parentTable.addCell(getCellTileSeparator("Retour de Livraison", 6, Rectangle.NO_BORDER));

				parentTable.addCell(emptyCell(6, 1, Rectangle.NO_BORDER));

				PdfPCell otCell = new PdfPCell();
				otCell.setBorder(Rectangle.NO_BORDER);
				otCell.setColspan(6);

				PdfPTable otTable = new PdfPTable(6);
				// The designation takes a full row; package count and weight share the next row
				// around a two-column gap.
				otTable.addCell(CellLibAndValue("Désignation : ", declaration.getDossier().getConnaissement() != null ? declaration.getDossier().getConnaissement().getDesignation() : null, 6, 1, Rectangle.NO_BORDER));
				otTable.addCell(CellLibAndValue("Nombre de colis : ", declaration.getDossier().getConnaissement() != null ? declaration.getDossier().getConnaissement().getNombreColis() : null, 2, 1, Rectangle.NO_BORDER));
				otTable.addCell(emptyCell(2, 1, Rectangle.NO_BORDER));
				otTable.addCell(CellLibAndValue("Poids : ", declaration.getDossier().getConnaissement() != null ? (declaration.getDossier().getConnaissement().getPoids() + " " + declaration.getDossier().getConnaissement().getUnitePoids()) : null, 2, 1, Rectangle.NO_BORDER));

				otCell.addElement(otTable);
				parentTable.addCell(otCell);

				parentTable.addCell(emptyCell(1, 1, Rectangle.NO_BORDER));

				Paragraph p = new Paragraph();
				p.setSpacingBefore(8f);
				p.setSpacingAfter(8f);

				PdfPCell pCell = new PdfPCell();
				pCell.setBorder(Rectangle.NO_BORDER);
				pCell.setColspan(6);
				pCell.addElement(p);
				parentTable.addCell(pCell);
				parentTable.addCell(emptyCell(1, 1, Rectangle.NO_BORDER));

				PdfPCell declarationTileCell = new PdfPCell();

				declarationTileCell.addElement(new Phrase("Déclaration", H4));
				declarationTileCell.setColspan(4);
				declarationTileCell.setBorder(Rectangle.NO_BORDER);
				declarationTileCell.setBorderWidthBottom(2);
				declarationTileCell.setHorizontalAlignment(Element.ALIGN_CENTER);
				declarationTileCell.setVerticalAlignment(Element.ALIGN_CENTER);
				declarationTileCell.setPaddingLeft(150);
				declarationTileCell.setPaddingBottom(15);

				parentTable.addCell(declarationTileCell);
				parentTable.addCell(emptyCell(1, 1, Rectangle.NO_BORDER));

				PdfPCell detailCell = new PdfPCell();
				detailCell.setBorder(Rectangle.NO_BORDER);
				detailCell.setColspan(6);

				PdfPTable detailTable = new PdfPTable(6);
				detailTable.addCell(CellLibAndValue("Numéro : ", declaration.getNumeroEnregistrement() != null ? declaration.getNumeroEnregistrement() : null, 2, 1, Rectangle.NO_BORDER));
				detailTable.addCell(emptyCell(2, 1, Rectangle.NO_BORDER));
				detailTable.addCell(CellLibAndValue("Du : ", formateDate(declaration.getDateDeclaration() != null ? declaration.getDateDeclaration() : null), 2, 1, Rectangle.NO_BORDER));

				detailCell.addElement(detailTable);
				parentTable.addCell(detailCell);
				parentTable.addCell(emptyCell(1, 1, Rectangle.NO_BORDER));

				Paragraph p1 = new Paragraph();
				p1.setSpacingBefore(8f);
				p1.setSpacingAfter(8f);

				PdfPCell pCell1 = new PdfPCell();
				pCell1.setBorder(Rectangle.NO_BORDER);
				pCell1.setColspan(6);
				pCell1.addElement(p);
				parentTable.addCell(pCell1);
				parentTable.addCell(emptyCell(1, 1, Rectangle.NO_BORDER));

				PdfPCell livraisonTileCell = new PdfPCell();

				livraisonTileCell.addElement(new Phrase("Retour Livraison", H4));
				livraisonTileCell.setColspan(4);
				livraisonTileCell.setBorder(Rectangle.NO_BORDER);
				livraisonTileCell.setBorderWidthBottom(2);
				livraisonTileCell.setHorizontalAlignment(Element.ALIGN_CENTER);
				livraisonTileCell.setVerticalAlignment(Element.ALIGN_CENTER);
				livraisonTileCell.setPaddingLeft(150);
				livraisonTileCell.setPaddingBottom(15);

				parentTable.addCell(livraisonTileCell);

				parentTable.addCell(emptyCell(1, 1, Rectangle.NO_BORDER));

				PdfPCell detailCell1 = new PdfPCell();
				detailCell1.setBorder(Rectangle.NO_BORDER);
				detailCell1.setColspan(6);

				PdfPTable detailTable1 = new PdfPTable(6);
				// Return details in three rows of three two-column cells: date/dispute/already
				// delivered, intact/missing/damaged counts, gross deficit/blank/net deficit.
				detailTable1.addCell(CellLibAndValue("Date Livraison : ", formateDate(declaration.getLivraison() != null ? declaration.getLivraison().getDateLivraison() : null), 2, 1, Rectangle.NO_BORDER));
				// Dispute and the count and deficit values are shown only when the livraison is
				// flagged as a return; otherwise null is passed and only the label appears.
				detailTable1.addCell(CellLibAndValue("Litige : ", declaration.getLivraison() != null && declaration.getLivraison().isRetour() ? (declaration.getLivraison().isLitige() ? "Oui" : "Non") : null, 2, 1, Rectangle.NO_BORDER));
				// "Already delivered" is not tied to the return flag, so it always shows "Oui" or
				// "Non".
				detailTable1.addCell(CellLibAndValue("Déjà livré : ", declaration.getLivraison() != null ? (declaration.getLivraison().isDejaLivre() ? "Oui" : "Non") : null, 2, 1, Rectangle.NO_BORDER));
				detailTable1.addCell(CellLibAndValue("Nombre Colis Intacts : ", declaration.getLivraison() != null && declaration.getLivraison().isRetour() ? (declaration.getLivraison().getNbColisIntacts()) : null, 2, 1, Rectangle.NO_BORDER));
				detailTable1.addCell(CellLibAndValue("Nombre Colis Manquants : ", declaration.getLivraison() != null && declaration.getLivraison().isRetour() ? (declaration.getLivraison().getNbColisManquants()) : null, 2, 1, Rectangle.NO_BORDER));
				detailTable1.addCell(CellLibAndValue("Nombre Colis en Avarie : ", declaration.getLivraison() != null && declaration.getLivraison().isRetour() ? (declaration.getLivraison().getNbColisEnavarie()) : null, 2, 1, Rectangle.NO_BORDER));
				detailTable1.addCell(CellLibAndValue("Déficit Poids Brut : ", declaration.getLivraison() != null && declaration.getLivraison().isRetour() ? (declaration.getLivraison().getDeficitePoidsBrut()) : null, 2, 1, Rectangle.NO_BORDER));
				// The blank two-column cell keeps the net deficit on the right-hand side, matching
				// the rows above.
				detailTable1.addCell(emptyCell(2, 1, Rectangle.NO_BORDER));

				detailTable1.addCell(CellLibAndValue("Déficit Poids  Net : ", declaration.getLivraison() != null && declaration.getLivraison().isRetour() ? (declaration.getLivraison().getPoidsDeficitNet()) : null, 2, 1, Rectangle.NO_BORDER));
				// Label row above the observations box, using the default font.
				PdfPCell labelInstructionCell = new PdfPCell();
				labelInstructionCell.setBorder(Rectangle.NO_BORDER);
				labelInstructionCell.addElement(new Phrase("Observations/Litige"));
				labelInstructionCell.setColspan(6);
				detailTable1.addCell(labelInstructionCell);

				// Observations box with the same cyan, 5pt padding and 45pt minimum height as the
				// instructions box on the delivery sheet.
				PdfPCell valueInstructionCell = new PdfPCell();
				valueInstructionCell.setColspan(6);
				valueInstructionCell.addElement(new Phrase(printBlankWhenNull(declaration.getLivraison() != null ? declaration.getLivraison().getObservation() : null)));
				valueInstructionCell.setPadding(5);
				valueInstructionCell.setMinimumHeight(45);
				valueInstructionCell.setBackgroundColor(BaseColor.CYAN);
				detailTable1.addCell(valueInstructionCell);

				detailCell1.addElement(detailTable1);
				parentTable.addCell(detailCell1);
				parentTable.addCell(emptyCell(1, 1, Rectangle.NO_BORDER));

				Paragraph spacerParagraph = new Paragraph();
				spacerParagraph.setSpacingBefore(50);

				// As in the other builders, the writer is attached only after the grid is
				// complete.
				PdfWriter.getInstance(document, out);
				document.open();
				document.add(parentTable);
				document.add(spacerParagraph);
				document.close();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return new ByteArrayInputStream(out.toByteArray());
	}

	/**
	 * Builds a content-free cell used purely to take up grid positions; NO_BORDER hides it.
	 */
	private static PdfPCell emptyCell(int colspan, int rowspan, int border) {
		PdfPCell cell = new PdfPCell();
		cell.setColspan(colspan);
		cell.setRowspan(rowspan);
		cell.setBorder(border);
		return cell;
	}

	/**
	 * Converts any value through toString(); null becomes "", so a label cell never shows the word
	 * "null" for a missing object.
	 */
	private static String printBlankWhenNull(Object val) {

		if (val != null) {
			return val.toString();
		} else {
			return "";
		}

	}

	/**
	 * Same null handling as printBlankWhenNull, but the text is upper-cased.
	 */
	private static String printBlankWhenNullOrUpperCase(Object val) {

		if (val != null) {
			return val.toString().toUpperCase();
		} else {
			return "";
		}

	}

	/**
	 * Same null handling. The value is upper-cased and then lower-cased, so the final result is
	 * lower case.
	 */
	private static String printBlankWhenNullOrLowerCase(Object val) {

		if (val != null) {
			return val.toString().toUpperCase().toLowerCase();
		} else {
			return "";
		}

	}

	/**
	 * Builds a full-width dark-gray title band. The title is upper-cased and shown centered in
	 * white H2; a null title gives an empty band.
	 */
	private static PdfPCell getCellTileSeparator(String title, int colspan, int border) {
		PdfPCell cell = new PdfPCell();
		cell.setBorder(border);
		cell.setBackgroundColor(BaseColor.DARK_GRAY);
		cell.setColspan(colspan);

		Paragraph paraNumDossier = new Paragraph(new Phrase(printBlankWhenNull(title).toUpperCase(), H2));
		paraNumDossier.setAlignment(Element.ALIGN_CENTER);

		cell.addElement(paraNumDossier);
		// All padding is cleared, and only 3pt is kept at the bottom, so the band hugs the text.
		cell.setPadding(0f);
		cell.setPaddingBottom(3f);

		return cell;
	}

	/**
	 * Wraps the classpath logo in a cell with the given spans and border, for the header tables.
	 */
	private static PdfPCell addImg(String img_path, int colspan, int rowspan, int border) {
		PdfPCell cell = new PdfPCell();
		try {

			// The path is resolved against the classpath through this class. A load failure raises
			// one of the exceptions caught below.
			Image img = Image.getInstance(PDFGenerator.class.getResource(img_path));
			cell.addElement(img);
			// Spans and border are set only after the image loads. If loading throws, the cell
			// keeps its defaults (span 1 with the default border) and the header spans no longer
			// match.
			cell.setColspan(colspan);
			cell.setRowspan(rowspan);
			cell.setBorder(border);
			cell.setMinimumHeight(10f);
			// A fixed height of 50pt sets the logo row's height in the header.
			cell.setFixedHeight(50f);
		} catch (BadElementException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return cell;
	}

	/**
	 * Joins label and value with a space. A label already ending in a space, such as "Client : "
	 * with "X", prints "Client :  X", and a null value prints just the label and two spaces.
	 */
	private static PdfPCell CellLibAndValue(String lib, Object value, int colspan, int rowspan, int border) {
		PdfPCell cell = new PdfPCell();
		cell.addElement(new Phrase(lib + " " + printBlankWhenNull(value), H3));
		cell.setBorder(border);
		cell.setColspan(colspan);
		cell.setRowspan(rowspan);

		return cell;
	}

	/**
	 * The font is H3B whatever boolean is passed. It is the sixth argument's presence that selects
	 * the bold overload.
	 */
	private static PdfPCell CellLibAndValue(String lib, Object value, int colspan, int rowspan, int border, boolean bold) {
		PdfPCell cell = new PdfPCell();
		cell.addElement(new Phrase(lib + " " + printBlankWhenNull(value), H3B));
		cell.setBorder(border);
		cell.setColspan(colspan);
		cell.setRowspan(rowspan);
		return cell;
	}

	/**
	 * Formats a date as day/month/four-digit year. Null gives "", which lets callers pass
	 * possibly-missing dates straight in.
	 */
	private static String formateDate(Date date) {
		String formated = "";

		if (date != null) {
			try {
				// A new formatter is created on each call. SimpleDateFormat keeps internal state,
				// so a shared static instance would not be safe for concurrent calls.
				SimpleDateFormat tf = new SimpleDateFormat("dd/MM/yyyy");
				formated = tf.format(date);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return formated;
	}

	/**
	 * Maps the type slug, case-insensitively, to a transport-mode label: "em"/"im" maritime,
	 * "ea"/"ia" air, "et"/"it" land.
	 */
	private static String getVoieDossier(TypeDossier typeDossier) {
		String voie = "";

		// A null type or slug leaves the result "", so getNavireDossier and getNumVoyageDossier
		// produce blank lines.
		if (typeDossier == null || typeDossier.getSlug() == null) {

		} else if (typeDossier.getSlug().toLowerCase().equals("em") || typeDossier.getSlug().toLowerCase().equals("im")) {
			// Maritime
			voie = "Maritime";
		} else if (typeDossier.getSlug().toLowerCase().equals("ea") || typeDossier.getSlug().toLowerCase().equals("ia")) {
			// Aérienne
			voie = "Aérienne";
		} else if (typeDossier.getSlug().toLowerCase().equals("et") || typeDossier.getSlug().toLowerCase().equals("it")) {
			// Terrestre
			voie = "Terrestre";
		} else {
			// Any other non-null slug falls through to rail, whatever its value.
			voie = "Ferroviaire";
		}

		return voie;
	}
	
	/**
	 * "em", "ea", "et" and "ef" (case-insensitive) mean export. Any other non-null slug means
	 * import, and a null type or slug gives "".
	 */
	private static String getSensDossier (TypeDossier typeDossier) {
		String sens = "";

		if (typeDossier == null || typeDossier.getSlug() == null) {

		} else if (typeDossier.getSlug().toLowerCase().equals("em")
				|| typeDossier.getSlug().toLowerCase().equals("ea")
				|| typeDossier.getSlug().toLowerCase().equals("et")
				|| typeDossier.getSlug().toLowerCase().equals("ef")
				) {
			// Export
			sens = "Export";
		} else {
			sens = "Import";
		}
		return sens;
	}

	/**
	 * Builds the ship line for the maritime mode or the airline line for air. For example, slug
	 * "IM" maps to "Maritime", giving "Navire : " plus the ship name. Any other mode returns "",
	 * and the dossier must not be null.
	 */
	private static String getNavireDossier (Dossier dossier) {
		String navire = "";
		
		if (getVoieDossier(dossier.getTypeDossier()).toLowerCase().equals("maritime")) { 
			navire = "Navire : " + printBlankWhenNull(dossier.getNavire());
		} else if (getVoieDossier(dossier.getTypeDossier()).toLowerCase().equals("aérienne")) {
			navire = "Compagnie : " + printBlankWhenNull(dossier.getCompagnie());
		} 
		
		return navire;
		
	}
	
	/**
	 * Follows the same mode test as getNavireDossier. Maritime gives the voyage number and air
	 * gives the flight number; rail, land or missing types give "".
	 */
	private static String getNumVoyageDossier (Dossier dossier) {
		String numVoyage = "";
		
		if (getVoieDossier(dossier.getTypeDossier()).toLowerCase().equals("maritime")) { 
			numVoyage = "Numéro Voyage : " + printBlankWhenNull(dossier.getNumVoyage());
		} else if (getVoieDossier(dossier.getTypeDossier()).toLowerCase().equals("aérienne")) {
			numVoyage = "Numéro Vol : " + printBlankWhenNull(dossier.getNumeroVol());
		} 
		
		return numVoyage;
		
	}
	
	
}
