/*
 * Stores the arguments of one report run in fields through params(), which returns the same
 * instance so it can be chained with the call that executes it. run() later passes those fields
 * unchanged to ReportsRepository.generateReport. Because the arguments live in mutable fields of a
 * single instance, a later params() call replaces all of them, and params() has to come before
 * run().
 */
package com.jalberix.wialon.domain.interactor.reports

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.entities.reports.Report
import com.jalberix.wialon.domain.entities.reports.Template
import com.jalberix.wialon.domain.repository.ReportsRepository

import javax.inject.Inject

/**
 * Executes a report template on the item given through params() for the interval and returns the
 * saved report.
 */
class GenerateReport @Inject constructor(
    private val reportsRepository: ReportsRepository
) : UseCase<Report>() {

    private var itemId: Long = 0
    private var itemResourceId: Long? = null
    private var name: String = ""
    /**
     * lateinit: if run() reads it before params() has set it, UninitializedPropertyAccessException
     * is thrown.
     */
    private lateinit var template: Template
    private var intervalFrom: Long = 0
    private var intervalTo: Long = 0
    private var pageOrientation: String = ""

    fun params(
        itemId: Long,
        itemResourceId: Long?,
        name: String,
        template: Template,
        intervalFrom: Long,
        intervalTo: Long,
        pageOrientation: String
    ): GenerateReport {
        this.itemId = itemId
        this.itemResourceId = itemResourceId
        this.name = name
        this.template = template
        this.intervalFrom = intervalFrom
        this.intervalTo = intervalTo
        this.pageOrientation = pageOrientation
        return this
    }

    /**
     * Nothing here catches an exception from the repository, so it leaves run() rather than
     * becoming a Failure.
     */
    override suspend fun run(): Either<Failure, Report> = right(
        reportsRepository.generateReport(itemId, itemResourceId, name, template, intervalFrom, intervalTo, pageOrientation)
    )
}
