/*
 * Holds one site's company setup values as public fields and moves them to and from a flat XML
 * string. Values arrive either by position through the long constructor or by tag lookup through
 * the string constructor. toXml writes them back under a <CompanySetup> root, using the same tag
 * names that the string constructor reads, so the output of toXml can be passed back into that
 * constructor. Callers read and change the fields directly, and nothing here checks their values.
 */
package mobile.POSDataObjects;

import mobile.accuposdisplay.Utility;

public class CompanySetupInfo 
{

    public int transactionNumber = 0;
    public int invoiceNumber = 0;
    public String salesTaxCode = "";
    public String tenderSummaryAcct = "";
    public String qbClassExports = "";
    public String siteName = "";
    public String country = "";
    public boolean useVat = false;
    public double creditCardLimit = 0.0;
    public String archiveTime = "";
    public int lastTransactionNumber = 0;
    public int lastInvoiceNumber = 0;
    public int dayStartTime = 0;
    public double serviceFeeAmount = 0.0;
    public double serviceFeePercent = 0.0;
    public double serviceFeeLimit = 0.0;
    public boolean credsOnFile = false;
    public String orderReadySMSMessage = "";
    public double roundUpAmount1 = 0.0;
    public double roundUpAmount2 = 0.0;
    public double roundUpAmount3 = 0.0;
    public double roundUpAmount4 = 0.0;
    
    /**
     * Copies each argument into its field by position. The argument order must match the parameter
     * list exactly, because several neighbouring parameters share a type: the three service-fee
     * doubles fAmt, fPct and fLim, for example, would compile just as well if swapped.
     */
    public CompanySetupInfo(int tNumber, int iNumber, String taxCode, String tenderAcct,
                            String qbClassIn, String name, String inCountry,
                            boolean vat, double limit, String archive, 
                            int lastTNum, int lastINum, double fAmt, double fPct, double fLim, boolean creds,
                            String orderRdySMS, double roundUpAmount1, double roundUpAmount2, 
                            double roundUpAmount3, double roundUpAmount4)
    {
        transactionNumber = tNumber;
        invoiceNumber = iNumber;
        salesTaxCode = taxCode;
        tenderSummaryAcct = tenderAcct;
        qbClassExports = qbClassIn;
        siteName = name;
        country = inCountry;
        useVat = vat;
        creditCardLimit = limit;
        archiveTime = archive;
        lastTransactionNumber = lastTNum;
        lastInvoiceNumber = lastINum;
        serviceFeeAmount = fAmt;
        serviceFeePercent = fPct;
        serviceFeeLimit = fLim;
        credsOnFile = creds;
        orderReadySMSMessage = orderRdySMS;
        // The four round-up parameters have the same names as the fields, so this. is needed here.
        // Without it each parameter would be assigned to itself and the field would stay 0.0.
        this.roundUpAmount1 = roundUpAmount1;
        this.roundUpAmount2 = roundUpAmount2;
        this.roundUpAmount3 = roundUpAmount3;
        this.roundUpAmount4 = roundUpAmount4;
    }
    
    /**
     * Looks up each field by its tag name in data through Utility. The tag names here must stay in
     * step with the ones toXml writes, or a value that is written out will not be read back.
     */
    public CompanySetupInfo(String data)
    {
        transactionNumber = Utility.getIntElement ("TransactionNumber", data);
        invoiceNumber = Utility.getIntElement ("InvoiceNumber", data);
        salesTaxCode = Utility.getElement ("SalesTaxCode", data);
        tenderSummaryAcct = Utility.getElement ("TenderSummaryAcct", data);
        qbClassExports = Utility.getElement ("QbClassExports", data);
        siteName = Utility.getElement ("SiteName", data);
        country = Utility.getElement ("Country", data);
        // UseVat and CredsOnFile are read as booleans, matching the true or false text that toXml
        // writes for them.
        useVat = Utility.getBooleanElement ("UseVat", data);
        creditCardLimit = Utility.getDoubleElement ("CreditCardLimit", data);
        archiveTime = Utility.getElement ("ArchiveTime", data);
        lastTransactionNumber = Utility.getIntElement ("LastTransactionNumber", data);
        lastInvoiceNumber = Utility.getIntElement ("LastInvoiceNumber", data);
        serviceFeeAmount = Utility.getDoubleElement("ServiceFeeAmount", data);
        serviceFeePercent = Utility.getDoubleElement("ServiceFeePercent", data);
        serviceFeeLimit = Utility.getDoubleElement("ServiceFeeLimit", data);
        credsOnFile = Utility.getBooleanElement("CredsOnFile", data);
        orderReadySMSMessage = Utility.getElement("OrderReadySMSMessage", data);
        roundUpAmount1 = Utility.getDoubleElement("RoundUpAmount1", data);
        roundUpAmount2 = Utility.getDoubleElement("RoundUpAmount2", data);
        roundUpAmount3 = Utility.getDoubleElement("RoundUpAmount3", data);
        roundUpAmount4 = Utility.getDoubleElement("RoundUpAmount4", data);
    }
    
    /**
     * Builds the XML in one StringBuffer, putting each field between its open and close tags by
     * string concatenation, so numbers take Java's default text form: the int 42 becomes 42, the
     * double 15 becomes 15.0, and the double 1e7 becomes 1.0E7. String fields go in as they are,
     * and a null string appears as the text null.
     */
    public String toXml ()
    {
        StringBuffer data = new StringBuffer();
        
        data.append ("<CompanySetup>");
        data.append ("<TransactionNumber>"+transactionNumber+"</TransactionNumber>");
        data.append ("<InvoiceNumber>"+invoiceNumber+"</InvoiceNumber>");
        data.append ("<SalesTaxCode>"+salesTaxCode+"</SalesTaxCode>");
        data.append ("<TenderSummaryAcct>"+tenderSummaryAcct+"</TenderSummaryAcct>");
        data.append ("<QbClassExports>"+qbClassExports+"</QbClassExports>");
        data.append ("<SiteName>"+siteName+"</SiteName>");
        data.append ("<Country>"+country+"</Country>");
        data.append ("<UseVat>"+useVat+"</UseVat>");
        data.append ("<CreditCardLimit>"+creditCardLimit+"</CreditCardLimit>");
        data.append ("<ArchiveTime>"+archiveTime+"</ArchiveTime>");
        data.append ("<LastTransactionNumber>"+lastTransactionNumber+"</LastTransactionNumber>");
        data.append ("<LastInvoiceNumber>"+lastInvoiceNumber+"</LastInvoiceNumber>");
        data.append ("<ServiceFeeAmount>"+serviceFeeAmount+"</ServiceFeeAmount>");
        data.append ("<ServiceFeePercent>"+serviceFeePercent+"</ServiceFeePercent>");
        data.append ("<ServiceFeeLimit>"+serviceFeeLimit+"</ServiceFeeLimit>");
        data.append ("<CredsOnFile>"+credsOnFile+"</CredsOnFile>");
        data.append ("<OrderReadySMSMessage>" + orderReadySMSMessage + "</OrderReadySMSMessage>");
        data.append ("<RoundUpAmount1>" + roundUpAmount1 + "</RoundUpAmount1>");
        data.append ("<RoundUpAmount2>" + roundUpAmount2 + "</RoundUpAmount2>");
        data.append ("<RoundUpAmount3>" + roundUpAmount3 + "</RoundUpAmount3>");
        data.append ("<RoundUpAmount4>" + roundUpAmount4 + "</RoundUpAmount4>");
        data.append ("</CompanySetup>");
        
        return data.toString();
    }
    
}
