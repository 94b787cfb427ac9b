package ch.vd.dfjc.serac.bcu.renouvaud.model.alma.users;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java element interface generated in the
 * ch.vd.dfjc.serac.bcu.renouvaud.model.alma.users package.
 * <p>
 * An ObjectFactory allows you to programmatically construct new instances of the Java representation for XML content. The Java representation of XML
 * content can consist of schema derived interfaces and classes representing the binding of schema type definitions, element declarations and model
 * groups. Factory methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    private final static QName _Researcher_QNAME = new QName("", "researcher");
    private final static QName _User_QNAME = new QName("", "user");
    private final static QName _Users_QNAME = new QName("", "users");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: ch.vd.dfjc.serac.bcu.renouvaud.model.alma.users
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link ResearcherOrganizationAffiliation }
     */
    public ResearcherOrganizationAffiliation createResearcherOrganizationAffiliation() {
        // Every no-argument factory here only calls the default constructor. The returned object
        // has all properties null, and its list properties are created on first get. Listing a
        // type in this @XmlRegistry class registers it with a JAXBContext built from this package
        // or this class.
        return new ResearcherOrganizationAffiliation();
    }

    /**
     * Create an instance of {@link Address }
     */
    public Address createAddress() {
        return new Address();
    }

    /**
     * Create an instance of {@link Address.AddressTypes }
     */
    public Address.AddressTypes createAddressAddressTypes() {
        // Nested types get the outer class name as a prefix, so Address.AddressTypes becomes
        // createAddressAddressTypes. This keeps names unique when two outer classes share an inner
        // name such as Scope, Code, Status or Position.
        return new Address.AddressTypes();
    }

    /**
     * Create an instance of {@link Email }
     */
    public Email createEmail() {
        return new Email();
    }

    /**
     * Create an instance of {@link Email.EmailTypes }
     */
    public Email.EmailTypes createEmailEmailTypes() {
        return new Email.EmailTypes();
    }

    /**
     * Create an instance of {@link UserNote }
     */
    public UserNote createUserNote() {
        return new UserNote();
    }

    /**
     * Create an instance of {@link ResearcherLanguages }
     */
    public ResearcherLanguages createResearcherLanguages() {
        return new ResearcherLanguages();
    }

    /**
     * Create an instance of {@link Parameter }
     */
    public Parameter createParameter() {
        return new Parameter();
    }

    /**
     * Create an instance of {@link RsLibrary }
     */
    public RsLibrary createRsLibrary() {
        return new RsLibrary();
    }

    /**
     * Create an instance of {@link UserRole }
     */
    public UserRole createUserRole() {
        return new UserRole();
    }

    /**
     * Create an instance of {@link UserBlock }
     */
    public UserBlock createUserBlock() {
        return new UserBlock();
    }

    /**
     * Create an instance of {@link ResearcherResearchTopics }
     */
    public ResearcherResearchTopics createResearcherResearchTopics() {
        return new ResearcherResearchTopics();
    }

    /**
     * Create an instance of {@link Phone }
     */
    public Phone createPhone() {
        return new Phone();
    }

    /**
     * Create an instance of {@link Phone.PhoneTypes }
     */
    public Phone.PhoneTypes createPhonePhoneTypes() {
        return new Phone.PhoneTypes();
    }

    /**
     * Create an instance of {@link ResearcherEngagementType }
     */
    public ResearcherEngagementType createResearcherEngagementType() {
        return new ResearcherEngagementType();
    }

    /**
     * Create an instance of {@link LibraryNotice }
     */
    public LibraryNotice createLibraryNotice() {
        return new LibraryNotice();
    }

    /**
     * Create an instance of {@link UserStatistic }
     */
    public UserStatistic createUserStatistic() {
        return new UserStatistic();
    }

    /**
     * Create an instance of {@link UserIdentifier }
     */
    public UserIdentifier createUserIdentifier() {
        return new UserIdentifier();
    }

    /**
     * Create an instance of {@link User }
     */
    public User createUser() {
        // This no-argument createUser builds an empty User. The one-argument createUser further
        // down has the same name but wraps an existing User as a root element, so only the
        // argument selects which one runs.
        return new User();
    }

    /**
     * Create an instance of {@link Researcher }
     */
    public Researcher createResearcher() {
        // Same overload pair as createUser: this one builds an empty Researcher, and
        // createResearcher(Researcher) wraps one as a root element.
        return new Researcher();
    }

    /**
     * Create an instance of {@link Users }
     */
    public Users createUsers() {
        // Same overload pair again: this one builds an empty Users, and createUsers(Users) wraps
        // one as a root element.
        return new Users();
    }

    /**
     * Create an instance of {@link ResearcherPreviousExternalOrganizationAffiliations }
     */
    public ResearcherPreviousExternalOrganizationAffiliations createResearcherPreviousExternalOrganizationAffiliations() {
        return new ResearcherPreviousExternalOrganizationAffiliations();
    }

    /**
     * Create an instance of {@link ResearcherDescription }
     */
    public ResearcherDescription createResearcherDescription() {
        return new ResearcherDescription();
    }

    /**
     * Create an instance of {@link Addresses }
     */
    public Addresses createAddresses() {
        return new Addresses();
    }

    /**
     * Create an instance of {@link ResearcherKeywords }
     */
    public ResearcherKeywords createResearcherKeywords() {
        return new ResearcherKeywords();
    }

    /**
     * Create an instance of {@link UserRoles }
     */
    public UserRoles createUserRoles() {
        return new UserRoles();
    }

    /**
     * Create an instance of {@link ProxyForUser }
     */
    public ProxyForUser createProxyForUser() {
        return new ProxyForUser();
    }

    /**
     * Create an instance of {@link RsLibraries }
     */
    public RsLibraries createRsLibraries() {
        return new RsLibraries();
    }

    /**
     * Create an instance of {@link ResearcherAssociation }
     */
    public ResearcherAssociation createResearcherAssociation() {
        return new ResearcherAssociation();
    }

    /**
     * Create an instance of {@link ResearcherPreviousOrganizationAffiliations }
     */
    public ResearcherPreviousOrganizationAffiliations createResearcherPreviousOrganizationAffiliations() {
        return new ResearcherPreviousOrganizationAffiliations();
    }

    /**
     * Create an instance of {@link ResearcherEducation }
     */
    public ResearcherEducation createResearcherEducation() {
        return new ResearcherEducation();
    }

    /**
     * Create an instance of {@link ResearcherDescriptions }
     */
    public ResearcherDescriptions createResearcherDescriptions() {
        return new ResearcherDescriptions();
    }

    /**
     * Create an instance of {@link ResearcherEducations }
     */
    public ResearcherEducations createResearcherEducations() {
        return new ResearcherEducations();
    }

    /**
     * Create an instance of {@link ResearcherWebpage }
     */
    public ResearcherWebpage createResearcherWebpage() {
        return new ResearcherWebpage();
    }

    /**
     * Create an instance of {@link ResearcherHonors }
     */
    public ResearcherHonors createResearcherHonors() {
        return new ResearcherHonors();
    }

    /**
     * Create an instance of {@link ResearcherWebpages }
     */
    public ResearcherWebpages createResearcherWebpages() {
        return new ResearcherWebpages();
    }

    /**
     * Create an instance of {@link ResearcherKeyword }
     */
    public ResearcherKeyword createResearcherKeyword() {
        return new ResearcherKeyword();
    }

    /**
     * Create an instance of {@link ResearcherAlternateEmails }
     */
    public ResearcherAlternateEmails createResearcherAlternateEmails() {
        return new ResearcherAlternateEmails();
    }

    /**
     * Create an instance of {@link ResearcherExternalOrganizationAffiliations }
     */
    public ResearcherExternalOrganizationAffiliations createResearcherExternalOrganizationAffiliations() {
        return new ResearcherExternalOrganizationAffiliations();
    }

    /**
     * Create an instance of {@link Parameters }
     */
    public Parameters createParameters() {
        return new Parameters();
    }

    /**
     * Create an instance of {@link ResearcherAssociations }
     */
    public ResearcherAssociations createResearcherAssociations() {
        return new ResearcherAssociations();
    }

    /**
     * Create an instance of {@link UserNotes }
     */
    public UserNotes createUserNotes() {
        return new UserNotes();
    }

    /**
     * Create an instance of {@link ResearcherEngagementTypes }
     */
    public ResearcherEngagementTypes createResearcherEngagementTypes() {
        return new ResearcherEngagementTypes();
    }

    /**
     * Create an instance of {@link Phones }
     */
    public Phones createPhones() {
        return new Phones();
    }

    /**
     * Create an instance of {@link ContactInfo }
     */
    public ContactInfo createContactInfo() {
        return new ContactInfo();
    }

    /**
     * Create an instance of {@link Emails }
     */
    public Emails createEmails() {
        return new Emails();
    }

    /**
     * Create an instance of {@link ResearcherAlternateEmail }
     */
    public ResearcherAlternateEmail createResearcherAlternateEmail() {
        return new ResearcherAlternateEmail();
    }

    /**
     * Create an instance of {@link ProxyForUsers }
     */
    public ProxyForUsers createProxyForUsers() {
        return new ProxyForUsers();
    }

    /**
     * Create an instance of {@link UserBlocks }
     */
    public UserBlocks createUserBlocks() {
        return new UserBlocks();
    }

    /**
     * Create an instance of {@link UserStatistics }
     */
    public UserStatistics createUserStatistics() {
        return new UserStatistics();
    }

    /**
     * Create an instance of {@link ResearcherHonor }
     */
    public ResearcherHonor createResearcherHonor() {
        return new ResearcherHonor();
    }

    /**
     * Create an instance of {@link LibraryNotices }
     */
    public LibraryNotices createLibraryNotices() {
        return new LibraryNotices();
    }

    /**
     * Create an instance of {@link ResearcherNameVariant }
     */
    public ResearcherNameVariant createResearcherNameVariant() {
        return new ResearcherNameVariant();
    }

    /**
     * Create an instance of {@link ResearcherNameVariants }
     */
    public ResearcherNameVariants createResearcherNameVariants() {
        return new ResearcherNameVariants();
    }

    /**
     * Create an instance of {@link ResearcherOrganizationAffiliations }
     */
    public ResearcherOrganizationAffiliations createResearcherOrganizationAffiliations() {
        return new ResearcherOrganizationAffiliations();
    }

    /**
     * Create an instance of {@link UserIdentifiers }
     */
    public UserIdentifiers createUserIdentifiers() {
        return new UserIdentifiers();
    }

    /**
     * Create an instance of {@link ResearcherOrganizationAffiliation.Position }
     */
    public ResearcherOrganizationAffiliation.Position createResearcherOrganizationAffiliationPosition() {
        // ResearcherOrganizationAffiliation.Position and Researcher.Position are separate classes;
        // the prefix is the only thing telling their factories apart.
        return new ResearcherOrganizationAffiliation.Position();
    }

    /**
     * Create an instance of {@link Address.Country }
     */
    public Address.Country createAddressCountry() {
        return new Address.Country();
    }

    /**
     * Create an instance of {@link Address.AddressTypes.AddressType }
     */
    public Address.AddressTypes.AddressType createAddressAddressTypesAddressType() {
        // With three levels of nesting, each enclosing name is repeated in order, so
        // Address.AddressTypes.AddressType becomes createAddressAddressTypesAddressType.
        return new Address.AddressTypes.AddressType();
    }

    /**
     * Create an instance of {@link Email.EmailTypes.EmailType }
     */
    public Email.EmailTypes.EmailType createEmailEmailTypesEmailType() {
        // One instance holds the text value and desc attribute of a single email_type entry; add
        // it through getEmailType() on an EmailTypes.
        return new Email.EmailTypes.EmailType();
    }

    /**
     * Create an instance of {@link UserNote.NoteType }
     */
    public UserNote.NoteType createUserNoteNoteType() {
        return new UserNote.NoteType();
    }

    /**
     * Create an instance of {@link ResearcherLanguages.ResearcherLanguage }
     */
    public ResearcherLanguages.ResearcherLanguage createResearcherLanguagesResearcherLanguage() {
        return new ResearcherLanguages.ResearcherLanguage();
    }

    /**
     * Create an instance of {@link Parameter.Type }
     */
    public Parameter.Type createParameterType() {
        // Parameter.Scope here and UserRole.Scope below are different classes; the method names
        // differ only by their prefix.
        return new Parameter.Type();
    }

    /**
     * Create an instance of {@link Parameter.Scope }
     */
    public Parameter.Scope createParameterScope() {
        return new Parameter.Scope();
    }

    /**
     * Create an instance of {@link Parameter.Value }
     */
    public Parameter.Value createParameterValue() {
        return new Parameter.Value();
    }

    /**
     * Create an instance of {@link RsLibrary.Code }
     */
    public RsLibrary.Code createRsLibraryCode() {
        // RsLibrary.Code and LibraryNotice.Code are different classes; keep the prefix when
        // renaming either factory.
        return new RsLibrary.Code();
    }

    /**
     * Create an instance of {@link UserRole.Status }
     */
    public UserRole.Status createUserRoleStatus() {
        // UserRole.Status is a different class from User.Status, which is built by
        // createUserStatus.
        return new UserRole.Status();
    }

    /**
     * Create an instance of {@link UserRole.Scope }
     */
    public UserRole.Scope createUserRoleScope() {
        return new UserRole.Scope();
    }

    /**
     * Create an instance of {@link UserRole.RoleType }
     */
    public UserRole.RoleType createUserRoleRoleType() {
        return new UserRole.RoleType();
    }

    /**
     * Create an instance of {@link UserBlock.BlockType }
     */
    public UserBlock.BlockType createUserBlockBlockType() {
        return new UserBlock.BlockType();
    }

    /**
     * Create an instance of {@link UserBlock.BlockDescription }
     */
    public UserBlock.BlockDescription createUserBlockBlockDescription() {
        return new UserBlock.BlockDescription();
    }

    /**
     * Create an instance of {@link ResearcherResearchTopics.ResearcherResearchTopic }
     */
    public ResearcherResearchTopics.ResearcherResearchTopic createResearcherResearchTopicsResearcherResearchTopic() {
        return new ResearcherResearchTopics.ResearcherResearchTopic();
    }

    /**
     * Create an instance of {@link Phone.PhoneTypes.PhoneType }
     */
    public Phone.PhoneTypes.PhoneType createPhonePhoneTypesPhoneType() {
        return new Phone.PhoneTypes.PhoneType();
    }

    /**
     * Create an instance of {@link ResearcherEngagementType.ResearcherEngagement }
     */
    public ResearcherEngagementType.ResearcherEngagement createResearcherEngagementTypeResearcherEngagement() {
        return new ResearcherEngagementType.ResearcherEngagement();
    }

    /**
     * Create an instance of {@link LibraryNotice.Code }
     */
    public LibraryNotice.Code createLibraryNoticeCode() {
        return new LibraryNotice.Code();
    }

    /**
     * Create an instance of {@link UserStatistic.StatisticCategory }
     */
    public UserStatistic.StatisticCategory createUserStatisticStatisticCategory() {
        return new UserStatistic.StatisticCategory();
    }

    /**
     * Create an instance of {@link UserStatistic.CategoryType }
     */
    public UserStatistic.CategoryType createUserStatisticCategoryType() {
        return new UserStatistic.CategoryType();
    }

    /**
     * Create an instance of {@link UserIdentifier.IdType }
     */
    public UserIdentifier.IdType createUserIdentifierIdType() {
        return new UserIdentifier.IdType();
    }

    /**
     * Create an instance of {@link User.RecordType }
     */
    public User.RecordType createUserRecordType() {
        return new User.RecordType();
    }

    /**
     * Create an instance of {@link User.UserTitle }
     */
    public User.UserTitle createUserUserTitle() {
        return new User.UserTitle();
    }

    /**
     * Create an instance of {@link User.JobCategory }
     */
    public User.JobCategory createUserJobCategory() {
        return new User.JobCategory();
    }

    /**
     * Create an instance of {@link User.Gender }
     */
    public User.Gender createUserGender() {
        return new User.Gender();
    }

    /**
     * Create an instance of {@link User.UserGroup }
     */
    public User.UserGroup createUserUserGroup() {
        return new User.UserGroup();
    }

    /**
     * Create an instance of {@link User.CampusCode }
     */
    public User.CampusCode createUserCampusCode() {
        return new User.CampusCode();
    }

    /**
     * Create an instance of {@link User.CatalogerLevel }
     */
    public User.CatalogerLevel createUserCatalogerLevel() {
        return new User.CatalogerLevel();
    }

    /**
     * Create an instance of {@link User.PreferredLanguage }
     */
    public User.PreferredLanguage createUserPreferredLanguage() {
        return new User.PreferredLanguage();
    }

    /**
     * Create an instance of {@link User.AccountType }
     */
    public User.AccountType createUserAccountType() {
        return new User.AccountType();
    }

    /**
     * Create an instance of {@link User.Status }
     */
    public User.Status createUserStatus() {
        return new User.Status();
    }

    /**
     * Create an instance of {@link User.Requests }
     */
    public User.Requests createUserRequests() {
        return new User.Requests();
    }

    /**
     * Create an instance of {@link User.Loans }
     */
    public User.Loans createUserLoans() {
        return new User.Loans();
    }

    /**
     * Create an instance of {@link User.Fees }
     */
    public User.Fees createUserFees() {
        return new User.Fees();
    }

    /**
     * Create an instance of {@link Researcher.Position }
     */
    public Researcher.Position createResearcherPosition() {
        return new Researcher.Position();
    }

    /**
     * Create an instance of {@link Researcher.PortalProfile }
     */
    public Researcher.PortalProfile createResearcherPortalProfile() {
        return new Researcher.PortalProfile();
    }

    /**
     * Create an instance of {@link Researcher.DefaultPublicationLanguage }
     */
    public Researcher.DefaultPublicationLanguage createResearcherDefaultPublicationLanguage() {
        return new Researcher.DefaultPublicationLanguage();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Researcher }{@code >}}
     */
    @XmlElementDecl(namespace = "", name = "researcher")
    public JAXBElement<Researcher> createResearcher(Researcher value) {
        // The null scope declares researcher as a global element rather than one local to a class.
        // The wrapper lets a Researcher be marshalled as a root element named researcher, whether
        // or not the class itself is annotated as a root.
        return new JAXBElement<Researcher>(_Researcher_QNAME, Researcher.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link User }{@code >}}
     */
    @XmlElementDecl(namespace = "", name = "user")
    public JAXBElement<User> createUser(User value) {
        // Same pattern for user, using _User_QNAME; the element name here and in @XmlElementDecl
        // must stay identical.
        return new JAXBElement<User>(_User_QNAME, User.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Users }{@code >}}
     */
    @XmlElementDecl(namespace = "", name = "users")
    public JAXBElement<Users> createUsers(Users value) {
        // Same pattern for the users root element; the QName and the @XmlElementDecl name both
        // have to read users.
        return new JAXBElement<Users>(_Users_QNAME, Users.class, null, value);
    }

}
