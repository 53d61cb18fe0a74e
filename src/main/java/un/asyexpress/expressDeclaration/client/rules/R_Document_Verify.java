/*
 * Checks an express declaration before it is taxed, but only when its operation is New or
 * Retrieve. apply first runs early-returning checks on loaded and selected waybills and on the
 * item count. It then validates each item's fields and reports every failing field through
 * setError. When no item fails, it converts each item's customs, insurance and freight values at
 * the declaration date, sums them with weights and packages, writes the sums into the header and
 * item totals, and compares them with the selected waybills' totals. Only if every comparison
 * passes does it derive the SAD flow code and fire the taxation simulation event.
 */
package un.asyexpress.expressDeclaration.client.rules;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import so.i18n.IntlObj;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.MessageDestination;

import un.asyexpress.expressDeclaration.C_expressDeclaration;
import un.asyexpress.expressDeclaration.D_expressDeclaration;
import un.asyexpress.expressDeclaration.client.VD_expressDeclaration;
import un.asyexpress.expressDeclaration.client.WaybillUtils;
import un.asyref.sharedUtils.AWTimeUtil;
import un.globalConfig.util.GlobalConfigUtilities;
import un.kernel.core.ArefHTCompatible;
import un.kernel.core.Rule;
import un.kernel.core.VerifierDelegator;

/**
 * Every check in apply reads and writes the single declaration held in doc.
 */
public class R_Document_Verify extends Rule {
    /**
     * Read once when the class loads, then written as the currency of the header customs, freight
     * and insurance values after they are replaced by the converted item sums.
     */
    public static String defaultCurrency = GlobalConfigUtilities.getProperty("Client.AW.CurrencyCode");
    D_expressDeclaration doc;

    /**
     * The view argument is not kept; apply works only on the document.
     */
    public R_Document_Verify(D_expressDeclaration doc, VD_expressDeclaration vd) {
        this.doc = doc;
    }

    public void apply(KernelEvent e) {
        // A document with no operation name, or with any operation other than New or Retrieve,
        // passes without checks.
        if(doc == null || doc.getOperationClassName()==null) return;
        if(!doc.getOperationClassName().equals("New") && !doc.getOperationClassName().equals("Retrieve")) return;
        
        // The manifest voyage, manifest date and customs office fields are grouped so that the "no
        // waybill loaded" message is attached to all three at once.
        MessageDestination manifestMd = getList(new MessageDestination[] {
            doc.ds("MAN").de("VOY"),
            doc.ds("MAN").de("DAT"),
            doc.ds("IDE").ds("CUO").de("COD")
        });
        
        KNumberedSubDataSet available_bols_sds = (KNumberedSubDataSet)doc.ds("AVA_BOLS");
        Integer availableWaybills = WaybillUtils.getItemsCount(available_bols_sds);
        KNumberedSubDataSet selected_bols_sds = (KNumberedSubDataSet)doc.ds("SEL_BOLS");
        Integer selectedWaybills = WaybillUtils.getItemsCount(selected_bols_sds);
        // Waybills are checked before anything else. With none available and none selected, the
        // message goes to the manifest fields. With some available but none selected, the next
        // check reports on the selected-count field instead.
        if(availableWaybills.intValue() <= 0 && selectedWaybills.intValue() <= 0) {
            setError(manifestMd, lng("You need first to load at least one waybill"), manifestMd, KernelEventConstants.DATA_VERIFY);
            return ;
        }
        
        if(selectedWaybills.intValue() <= 0) {
            setError(doc.ds("TOT").ds("BOL").de("NBR"), lng("You need to select at least one waybill"), doc.ds("TOT").ds("BOL").de("NBR"), KernelEventConstants.DATA_VERIFY);
            return ;
        }
        
        //Get max allowed:
        Integer totalAllowedWaybills = getAuthorizedWaybillsNumber();
        // The limit comes from getAuthorizedWaybillsNumber. For example, with a limit of 5,
        // selecting 6 waybills stops here with one message naming both numbers. A limit of 0,
        // returned when neither the config nor the property gives a number, makes any selection
        // fail this test.
        if(selectedWaybills.intValue() > totalAllowedWaybills.intValue()) {
            setError(doc.ds("TOT").ds("BOL").de("NBR"),
                lng("Total selected waybills") + " " + selectedWaybills + " " + lng("exceeds total authorised waybills number per declaration") + " " + totalAllowedWaybills,
                doc.ds("TOT").ds("BOL").de("NBR"), KernelEventConstants.DATA_VERIFY);
            return ;
        }
        
        KNumberedSubDataSet itm_sds = (KNumberedSubDataSet)doc.ds("ITM");
        Integer itemsCount = WaybillUtils.getItemsCount(itm_sds);
        // Items are only counted here; their contents are checked one by one in the loop below.
        if(itemsCount.intValue() <= 0) {
           setError(doc.ds("TOT").ds("ITM").de("NBR"), lng("You must declare at least one item"), doc.ds("TOT").ds("ITM").de("NBR"), KernelEventConstants.DATA_VERIFY);
            return ;
        }
        
        // The same verifier serves every exchange-rate lookup in the loop and is passed on to
        // getSADFlow.
        ArefHTCompatible verifier = VerifierDelegator.getVerifier(doc);
        // Rates are taken at the document's WDE date. When it is empty the server date is used,
        // and when that is also null the local clock is used.
        Date wde = (Date) doc.de("WDE").getContent();
        if(wde == null) wde = AWTimeUtil.getServerDate();
        if(wde == null) wde = Calendar.getInstance().getTime();

        // The selected waybills' totals are the reference totals. A missing value counts as zero,
        // so an empty total never fails the "less than" checks.
        BigDecimal totalDeclaredWeight = GlobalConfigUtilities.getBigDecimal(doc.ds("TOT").ds("BOL").de("WGT"), "WGT", BigDecimal.ZERO);
        // Each accumulator starts at zero and grows only while no item has failed so far.
        BigDecimal weightInItems = BigDecimal.ZERO;
        
        BigDecimal totalDeclaredPackages = GlobalConfigUtilities.getBigDecimal(doc.ds("TOT").ds("BOL").de("PCK"), "Pack_Nbr", BigDecimal.ZERO);
        BigDecimal packagesInItems = BigDecimal.ZERO;

        BigDecimal totalDeclaredCustomsValue = GlobalConfigUtilities.getBigDecimal(doc.ds("TOT").ds("BOL").de("CUS"), "FMU", BigDecimal.ZERO);
        BigDecimal customsValueInItems = BigDecimal.ZERO;
        
        BigDecimal totalDeclaredInsuranceValue = GlobalConfigUtilities.getBigDecimal(doc.ds("TOT").ds("BOL").de("INS"), "FMU", BigDecimal.ZERO);
        BigDecimal insuranceValueInItems = BigDecimal.ZERO;

        BigDecimal totalDeclaredFreightValue = GlobalConfigUtilities.getBigDecimal(doc.ds("TOT").ds("BOL").de("FRG"), "FMU", BigDecimal.ZERO);
        BigDecimal freightValueInItems = BigDecimal.ZERO;
        
        // These hold one item's currency, rate, reference and converted value, and are reassigned
        // on every pass of the loop.
        String cusCurCodItem, frgCurCodItem, insCurCodItem;
        BigDecimal CusExchangeCurrencyRateItem, FrgExchangeCurrencyRateItem, InsExchangeCurrencyRateItem;
        BigDecimal CusExchangeCurrencyReferenceItem, FrgExchangeCurrencyReferenceItem, InsExchangeCurrencyReferenceItem;
        BigDecimal cusValNationalItem, InsValNationalItem, FrgValNationalItem;

        DataSet itm = null;
        // error is shared across items and never reset. Once any item fails, later items are still
        // checked and reported but are no longer added to the sums, and the method returns before
        // any totals are written.
        boolean error = false;
        if (itm_sds != null && itemsCount.intValue() > 0) {
            // Items are numbered from 1, and i is also the number shown in each message to
            // identify the item.
            for (int i = 1; i <= itemsCount.intValue(); i++) {
                itm = WaybillUtils.getSegment(itm_sds, i);
                if (itm != null) {
                    // Commodity code, national precision and origin are checked independently, so
                    // one item can report several missing fields at once.
                    String hsNb1 = itm.ds("TAR").ds("HSC").de("NB1").getString("");
                    if ("".equals(hsNb1)) {
                        setError(itm.ds("TAR").ds("HSC").de("NB1"), lng("Commodity code is required") + " " + lng("in item") + " " + i,
                                itm.ds("TAR").ds("HSC").de("NB1"), KernelEventConstants.DATA_VERIFY);
                        error = true;
                    }
                    if ("".equals(itm.ds("TAR").ds("HSC").de("NB2").getString(""))) {
                        setError(itm.ds("TAR").ds("HSC").de("NB2"), lng("National precision 2 is required") + " " + lng("in item") + " " + i,
                                itm.ds("TAR").ds("HSC").de("NB2"), KernelEventConstants.DATA_VERIFY);
                        error = true;
                    }

                    if ("".equals(itm.ds("TAR").de("ORG").getString(""))) {
                        setError(itm.ds("TAR").de("ORG"), lng("Country of origin is required") + " " + lng("in item") + " " + i,
                                itm.ds("TAR").de("ORG"), KernelEventConstants.DATA_VERIFY);
                        error = true;
                    }

                    BigDecimal weight = GlobalConfigUtilities.getBigDecimal(itm.ds("TAR").de("WGT"), "WGT", BigDecimal.ZERO);
                    // Only a negative weight fails here. An empty weight reads as zero through the
                    // default and is summed as zero.
                    if(weight.doubleValue()< 0) {
                        setError(itm.ds("TAR").de("WGT"), lng("Weight is required")+" "+lng("in item") +" "+i , itm.ds("TAR").de("WGT"), KernelEventConstants.DATA_VERIFY);
                        error = true;
                    } else {
                        weight = GlobalConfigUtilities.getBigDecimal(itm.ds("TAR").de("WGT"), "WGT", BigDecimal.ZERO);
                    }

                    String supCod = itm.ds("TAR").ds("SUP").de("COD").getString("");
                    BigDecimal supQty = GlobalConfigUtilities.getBigDecimal(itm.ds("TAR").ds("SUP").de("QTY"), "SUP", BigDecimal.ZERO);
                    // A supplementary unit with no positive quantity and a kilogram unit (KGM, KG
                    // or KGS, any case) takes its quantity from the item weight. The quantity is
                    // then re-read and only a negative value is reported. For example, a unit of
                    // PCE with quantity 0 passes unchanged.
                    if(!"".equals(supCod) && supQty.doubleValue() <= 0) {
                        if(supCod.equalsIgnoreCase("KGM") || supCod.equalsIgnoreCase("KG") || supCod.equalsIgnoreCase("KGS"))
                            itm.ds("TAR").ds("SUP").de("QTY").copyFrom(itm.ds("TAR").de("WGT"));
                        supQty = GlobalConfigUtilities.getBigDecimal(itm.ds("TAR").ds("SUP").de("QTY"), "SUP", BigDecimal.ZERO);
                        if(supQty.doubleValue() < 0) {
                            setError(itm.ds("TAR").ds("SUP").de("QTY"), lng("Supplementary units quantity is required")+" "+lng("in item") +" "+i , itm.ds("TAR").ds("SUP").de("QTY"), KernelEventConstants.DATA_VERIFY);
                            error = true;
                        }
                    }

                    // The commercial description is checked in DSC3; an empty value is reported
                    // for this item.
                    if("".equals(itm.ds("TAR").de("DSC3").getString(""))) {
                        setError(itm.ds("TAR").de("DSC3"), lng("Commercial description is required") + " " + lng("in item") +" "+i, itm.ds("TAR").de("DSC3"), KernelEventConstants.DATA_VERIFY);
                        error = true;
                    }
                    // Only a negative customs value fails, and zero adds nothing to the sum. The
                    // customs currency is required whatever the value.
                    BigDecimal cusValItem = GlobalConfigUtilities.getBigDecimal(itm.ds("CUS").de("VAL"), "FMU", BigDecimal.ZERO);
                    if(cusValItem.doubleValue() < 0) {
                        setError(itm.ds("CUS").de("VAL"), lng("Customs value is required") + " " + lng("in item") +" "+i, itm.ds("CUS").de("VAL"), KernelEventConstants.DATA_VERIFY);
                        error = true;
                    }
                    cusCurCodItem = itm.ds("CUS").de("CUR").getString("");
                    if ("".equals(cusCurCodItem)) {
                        setError(itm.ds("CUS").de("CUR"), lng("Currency for customs value is required") + " " + lng("in item") +" "+i, itm.ds("CUS").de("CUR"), KernelEventConstants.DATA_VERIFY);
                        error = true;
                    }
                    
                    // Packages are read and summed but never checked for sign or presence.
                    BigDecimal packages = GlobalConfigUtilities.getBigDecimal(itm.ds("PCK").de("NBR"), "Pack_Nbr", BigDecimal.ZERO);
                    
                    BigDecimal insValItem = GlobalConfigUtilities.getBigDecimal(itm.ds("INS").de("VAL"), "FMU", BigDecimal.ZERO);
                    insCurCodItem = itm.ds("INS").de("CUR").getString("");
                    // Insurance and freight are optional but must come as a pair: a positive value
                    // needs a currency, and a currency needs a positive value. For example,
                    // freight 50 with no currency reports the currency field, while a currency
                    // with freight 0 reports the value field. With neither set, the item passes
                    // and adds zero.
                    if (insValItem.doubleValue() > 0 && "".equals(insCurCodItem)) {
                        setError(itm.ds("INS").de("CUR"), lng("Currency for insurance value is required") + " " + lng("in item") +" "+i, itm.ds("INS").de("CUR"), KernelEventConstants.DATA_VERIFY);
                        error = true;
                    }
                    if(insValItem.doubleValue() <=0 && !"".equals(insCurCodItem)) {
                        setError(itm.ds("INS").de("VAL"), lng("Insurance value is required") + " " + lng("in item") +" "+i, itm.ds("INS").de("VAL"), KernelEventConstants.DATA_VERIFY);
                        error = true;
                    }

                    BigDecimal frgValItem = GlobalConfigUtilities.getBigDecimal(itm.ds("FRG").de("VAL"), "FMU", BigDecimal.ZERO);
                    frgCurCodItem = itm.ds("FRG").de("CUR").getString("");
                    if (frgValItem.doubleValue() > 0 && "".equals(frgCurCodItem)) {
                        setError(itm.ds("FRG").de("CUR"), lng("Currency for freight value is required") + " " + lng("in item") +" "+i, itm.ds("FRG").de("CUR"), KernelEventConstants.DATA_VERIFY);
                        error = true;
                    }
                    if (frgValItem.doubleValue() <= 0 && !"".equals(frgCurCodItem)) {
                        setError(itm.ds("FRG").de("VAL"), lng("Freight value is required") + " " + lng("in item") +" "+i, itm.ds("FRG").de("VAL"), KernelEventConstants.DATA_VERIFY);
                        error = true;
                    }

                    // Each of the three values is converted with the rate and reference found for
                    // its own currency at the WDE date, then added to its sum. Weight and packages
                    // are added as read.
                    if(!error) {
                        weightInItems = weightInItems.add(weight);
                        packagesInItems = packagesInItems.add(packages);
                        CusExchangeCurrencyRateItem = WaybillUtils.getExchangeCurrencyRate(cusCurCodItem, wde, verifier);
                        CusExchangeCurrencyReferenceItem = WaybillUtils.getExchangeCurrencyReference(cusCurCodItem, wde, verifier);
                        cusValNationalItem = WaybillUtils.getValueInNationalCurrency(cusValItem, CusExchangeCurrencyRateItem, CusExchangeCurrencyReferenceItem);
                        customsValueInItems = customsValueInItems.add(cusValNationalItem);

                        // Each conversion is traced to standard output only; nothing here reaches
                        // the user messages.
                        System.out.println("**** Customs Value: " + cusValItem + " " + cusCurCodItem + "=" + cusValNationalItem
                                + " withh applied rate: " + CusExchangeCurrencyRateItem + " and reference: " + CusExchangeCurrencyReferenceItem);

                        InsExchangeCurrencyRateItem = WaybillUtils.getExchangeCurrencyRate(insCurCodItem, wde, verifier);
                        InsExchangeCurrencyReferenceItem = WaybillUtils.getExchangeCurrencyReference(insCurCodItem, wde, verifier);
                        InsValNationalItem = WaybillUtils.getValueInNationalCurrency(insValItem, InsExchangeCurrencyRateItem, InsExchangeCurrencyReferenceItem);
                        insuranceValueInItems = insuranceValueInItems.add(InsValNationalItem);

                        System.out.println("**** Insurance Value: " + insValItem + " " + insCurCodItem + "=" + InsValNationalItem
                                + " withh applied rate: " + InsExchangeCurrencyRateItem + " and reference: " + InsExchangeCurrencyReferenceItem);

                        FrgExchangeCurrencyRateItem = WaybillUtils.getExchangeCurrencyRate(frgCurCodItem, wde, verifier);
                        FrgExchangeCurrencyReferenceItem = WaybillUtils.getExchangeCurrencyReference(frgCurCodItem, wde, verifier);
                        FrgValNationalItem = WaybillUtils.getValueInNationalCurrency(frgValItem, FrgExchangeCurrencyRateItem, FrgExchangeCurrencyReferenceItem);
                        freightValueInItems = freightValueInItems.add(FrgValNationalItem);

                        System.out.println("**** Freight Value: " + frgValItem + " " + frgCurCodItem + "=" + FrgValNationalItem
                                + " withh applied rate: " + FrgExchangeCurrencyRateItem + " and reference: " + FrgExchangeCurrencyReferenceItem);
                    }
                }
            }
        } else {
            // Reached only when the ITM subset is null, since a zero count has already returned.
            // The message is attached to the commodity code field of the TMP dataset.
            setError(doc.ds("TMP").ds("TAR").ds("HSC").de("NB1"), lng("You must declare at least one item"), doc.ds("TMP").ds("TAR").ds("HSC").de("NB1"), KernelEventConstants.DATA_VERIFY);
            error = true;
        }
        // Any item error ends the check here. Header totals and waybill comparisons therefore
        // happen only when every item is valid.
        if(error) return ;
        
        // The header values are overwritten with the item sums before the comparisons below.
        doc.ds("CUS").de("VAL").tryToSetContent(customsValueInItems.doubleValue());
        // The converted sums are labelled with the configured default currency rather than any
        // item's own currency.
        doc.ds("CUS").de("CUR").tryToSetContent(defaultCurrency);
        
        doc.ds("FRG").de("VAL").tryToSetContent(freightValueInItems.doubleValue());
        doc.ds("FRG").de("CUR").tryToSetContent(defaultCurrency);
        
        doc.ds("INS").de("VAL").tryToSetContent(insuranceValueInItems.doubleValue());
        doc.ds("INS").de("CUR").tryToSetContent(defaultCurrency);
        
        // The item weight and package sums go into the ITM totals, which the weight and package
        // messages below also point at.
        doc.ds("TOT").ds("ITM").de("WGT").tryToSetContent(weightInItems.doubleValue());
        doc.ds("TOT").ds("ITM").de("PCK").tryToSetContent(packagesInItems.doubleValue());

        // Weight is an upper bound, while the other four totals are lower bounds. For example,
        // waybills of 10 kg with items summing to 12 kg fail, whereas items summing to 8 kg pass.
        if(weightInItems.doubleValue() > totalDeclaredWeight.doubleValue()) {
            setError(getList(new MessageDestination[] {doc.ds("TOT").ds("BOL").de("WGT"), doc.ds("TOT").ds("ITM").de("WGT")}),
                lng("Total declared weight in items") + " " + weightInItems.doubleValue() + " " + lng("exceeds total declared weight in selected waybill(s)") + " " + totalDeclaredWeight.doubleValue(),
                getList(new MessageDestination[] {doc.ds("TOT").ds("BOL").de("WGT"), doc.ds("TOT").ds("ITM").de("WGT")}),
                KernelEventConstants.DOCUMENT_VERIFY);
            error = true;
        }
        
        // For packages, a waybill total of 5 with items summing to 4 fails, and 6 passes. These
        // checks use DOCUMENT_VERIFY rather than DATA_VERIFY, and none returns early, so several
        // mismatches are reported together.
        if(packagesInItems.doubleValue() < totalDeclaredPackages.doubleValue()) {
            setError(getList(new MessageDestination[] {doc.ds("TOT").ds("BOL").de("PCK"), doc.ds("TOT").ds("ITM").de("PCK")}),
                lng("Total declared packages in items") + " " + packagesInItems.doubleValue() + " " + lng("cannot be less than total declared packages in selected waybill(s)") + " " + totalDeclaredPackages.doubleValue(),
                getList(new MessageDestination[] {doc.ds("TOT").ds("BOL").de("PCK"), doc.ds("TOT").ds("ITM").de("PCK")}),
                KernelEventConstants.DOCUMENT_VERIFY);
            error = true;
        }

        // The converted customs sum, just written to CUS VAL, is compared with the waybill total,
        // and the message points at both fields.
        if(customsValueInItems.doubleValue() < totalDeclaredCustomsValue.doubleValue()) {
            setError(getList(new MessageDestination[] {doc.ds("TOT").ds("BOL").de("CUS"), doc.ds("CUS").de("VAL")}),
                lng("Total declared customs value in items") + " " + customsValueInItems.doubleValue() + " " + lng("cannot be less than total declared customs value in selected waybill(s)") + " " + totalDeclaredCustomsValue.doubleValue(),
                getList(new MessageDestination[] {doc.ds("TOT").ds("BOL").de("CUS"),doc.ds("CUS").de("VAL")}),
                KernelEventConstants.DOCUMENT_VERIFY);
            error = true;
        }
        
        // Insurance and freight follow the same lower-bound rule, comparing their converted sums
        // with the waybill totals.
        if(insuranceValueInItems.doubleValue() < totalDeclaredInsuranceValue.doubleValue()) {
            setError(getList(new MessageDestination[] {doc.ds("TOT").ds("BOL").de("INS"), doc.ds("INS").de("VAL")}),
                lng("Total declared insurance value in items") + " " + insuranceValueInItems.doubleValue() + " " + lng("is less than total declared insurance value in selected waybill(s)") + " " + totalDeclaredInsuranceValue.doubleValue(),
                getList(new MessageDestination[] {doc.ds("TOT").ds("BOL").de("INS"), doc.ds("INS").de("VAL")}),
                KernelEventConstants.DOCUMENT_VERIFY);
            error = true;
        }
        
        if(freightValueInItems.doubleValue() < totalDeclaredFreightValue.doubleValue()) {
            setError(getList(new MessageDestination[] {doc.ds("TOT").ds("BOL").de("FRG"), doc.ds("FRG").de("VAL")}),
                lng("Total declared freight value in items") + " " + freightValueInItems.doubleValue() + " " + lng("is less than total declared freight value in selected waybill(s)") + " " + totalDeclaredFreightValue.doubleValue(),
                getList(new MessageDestination[] {doc.ds("TOT").ds("BOL").de("FRG"), doc.ds("FRG").de("VAL")}),
                KernelEventConstants.DOCUMENT_VERIFY);
            error = true;
        }
        
        // The flow code is set, and the taxation simulation is started, only when all five
        // comparisons pass.
        if(!error) {
            String flow = getSADFlow(doc, verifier);
            doc.ds("SAD").de("FLW").tryToSetContent(flow);
            doc.fire(new KernelEvent(doc, C_expressDeclaration.FIRE_TAXATION_SIMULATION));
        }
    }
    
    /**
     * Looks up MOD_FLW in UN_MOD_TAB at the document's WDE date, keyed by the SAD type and
     * procedure code. Only the first row is read: "0" gives E, "1" gives I, "2" gives T, and any
     * other value or no row gives an empty flow. WDE is used as stored, without the fallback dates
     * that apply uses. A null verifier is replaced by one obtained for the document, which needs
     * doc to be a Document. The iterator is closed on every path.
     */
    private static String getSADFlow(DataSet doc, ArefHTCompatible verifier){
		String modTab= "UN_MOD_TAB";
		String flow="";
		String fld_cod=doc.ds("SAD").de("TYP").getString("");
		String fld_gpc=doc.ds("SAD").de("PRC").getString("");

		if(verifier==null){
			verifier = VerifierDelegator.getVerifier((Document)doc);
		}			
		Iterator<?> it = verifier.find(modTab, (Date)doc.de("WDE").getContent(), "MOD_FLW", new String[]{"MOD_COD", "CP1_COD"}, new Object[]{fld_cod, fld_gpc});
		if(it.hasNext()){
			String typ=(String)it.next();	
			if ("0".equals(typ)) {
				flow="E";
				if(it!=null) verifier.closeIterator(it);
			}else if ("1".equals(typ)) {
				flow="I";
				if(it!=null) verifier.closeIterator(it);
			}else if ("2".equals(typ)) {
				flow="T";
				if(it!=null) verifier.closeIterator(it);
			}else{
				flow="";
				if(it!=null) verifier.closeIterator(it);
			}
		}else if(it!=null) verifier.closeIterator(it);
		return flow;	
	}
    
    /**
     * Returns the waybill limit: MAXIMUM_AWB_NBR under CHECKS in the applied CONFIG dataset when
     * it is positive, otherwise the Client.AW.Express.MaxAirWabillsNbr global property. A blank,
     * missing or unparseable property leaves 0. For example, a config value of 0 and a property of
     * " 12 " give 12 after trimming.
     */
    private Integer getAuthorizedWaybillsNumber() {
        Integer totalAllowedWaybills = new Integer(0);
        DataSet appliedConfig = (DataSet)doc.de("CONFIG").getContent();
        
        if(appliedConfig != null) {
            totalAllowedWaybills = appliedConfig.ds("CHECKS").de("MAXIMUM_AWB_NBR").getInt(0);
        }
        
        if(totalAllowedWaybills.intValue() <= 0) {
            String totalAllowedWaybillsStr = GlobalConfigUtilities.getProperty("Client.AW.Express.MaxAirWabillsNbr");
            if (totalAllowedWaybillsStr != null && !"".equals(totalAllowedWaybillsStr.trim())) {
                try{ totalAllowedWaybills = new Integer(totalAllowedWaybillsStr.trim()); } catch(Exception e) { totalAllowedWaybills = new Integer(0); }
            }
        }
        // The chosen limit is printed to standard output whatever its source.
        System.out.println("*** Client.AW.Express.MaxAirWabillsNbr: " + totalAllowedWaybills);
        return totalAllowedWaybills;
    }
    
    /**
     * Looks up the text for a key in the un.asyexpress message set. Callers look up each phrase
     * separately and join the results with spaces and numbers.
     */
    private static String lng (String property) {
		return IntlObj.createMessage("un.asyexpress", property);
	}
}
