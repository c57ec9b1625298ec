package app.com.startoor.models

/**
 * Element type of CruiseRepo.CompanyListener's list; no code builds or reads one.
 */
class CruiseCompanyModel
